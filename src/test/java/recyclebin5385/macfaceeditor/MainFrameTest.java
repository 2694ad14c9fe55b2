package recyclebin5385.macfaceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs that start from the main window.
 */
public class MainFrameTest {
	@Rule
	public final TemporaryFolder m_folder = new TemporaryFolder();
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
	public void doubleClicksComposeTheSelectedFaceOfAtMostEightParts() throws Exception {
		List<ImageElement> parts = m_editor.addParts(m_folder.getRoot(),
				0xffff0000, 0xff00ff00, 0xff0000ff, 0xff111111, 0xff222222, 0xff333333, 0xff444444, 0xff555555, 0xff666666);
		m_editor.m_faceTable.changeSelection(1, 2, false, false);
		m_editor.m_sourceList.setSelectedIndices(new int[] { 0, 1 });
		Editor.doubleClick(m_editor.m_sourceList);
		assertEquals(parts.subList(0, 2), Editor.elements(m_editor.face(1, 2)));
		// The preview shows the face with its first part, red, on top.
		assertEquals(0xffff0000, Editor.centreColour(m_editor.m_facePanel));

		m_editor.m_sourceList.setSelectedIndices(new int[] { 2, 3, 4, 5, 6, 7 });
		Editor.doubleClick(m_editor.m_sourceList);
		List<ImageElement> eight = new ArrayList<>(parts.subList(2, 8));
		eight.addAll(parts.subList(0, 2));
		assertEquals(eight, Editor.elements(m_editor.face(1, 2)));
		m_editor.m_sourceList.setSelectedIndex(8);
		List<String> shown = Editor.answer(() -> Editor.doubleClick(m_editor.m_sourceList), JOptionPane.OK_OPTION);
		assertEquals(Arrays.asList(Editor.text("message.tooManyFaceElements")), shown);
		assertEquals(eight, Editor.elements(m_editor.face(1, 2)));

		m_editor.m_faceList.setSelectedIndex(0);
		Editor.doubleClick(m_editor.m_faceList);
		assertEquals(eight.subList(1, 8), Editor.elements(m_editor.face(1, 2)));
		assertEquals(0xff111111, Editor.centreColour(m_editor.m_facePanel));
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
