package recyclebin5385.macfaceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.Test;

/**
 * Jobs that start from the main window: start, About and Exit.
 */
public class MainFrameTest {
	private final Editor m_editor = new Editor();

	@After
	public void dispose() {
		m_editor.m_frame.dispose();
	}

	private static void collectLeaves(MenuElement element, List<JMenuItem> leaves) {
		for (MenuElement child : element.getSubElements()) {
			if (child instanceof JMenuItem && !(child instanceof JMenu)) {
				leaves.add((JMenuItem) child);
			} else {
				collectLeaves(child, leaves);
			}
		}
	}

	@Test
	public void startsTitledFromTheManifestWithEveryMenuItemBoundToAMethod() {
		assertEquals("Face Pattern Editor", m_editor.m_frame.getTitle());
		List<JMenuItem> leaves = new ArrayList<>();
		collectLeaves(m_editor.m_frame.getJMenuBar(), leaves);
		collectLeaves(m_editor.m_faceTable.getComponentPopupMenu(), leaves);
		collectLeaves(m_editor.m_sourceList.getComponentPopupMenu(), leaves);
		// 12 in the menu bar, 1 in the face table's popup, 4 in the source list's
		assertEquals(17, leaves.size());
		for (JMenuItem leaf : leaves) {
			assertEquals(leaf.getText(), 1, leaf.getActionListeners().length);
		}
	}

	@Test
	public void aboutShowsTitleVersionAndCopyright() throws Exception {
		List<String> shown = Editor.answer(m_editor.m_frame::about, JOptionPane.OK_OPTION);
		assertEquals(1, shown.size());
		assertTrue(shown.get(0), shown.get(0).matches("(?s)Face Pattern Editor.*1\\.0.*Copyright.*"));
	}

	@Test
	public void exitClosesTheWindow() {
		m_editor.m_frame.exit();
		assertFalse(m_editor.m_frame.isDisplayable());
	}
}
