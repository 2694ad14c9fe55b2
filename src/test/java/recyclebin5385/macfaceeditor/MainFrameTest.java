/*
 * Drives MainFrame's commands, either directly or through double clicks and answered dialogs, then
 * checks the pattern model, the lists and what the renderers paint. Each test gets a fresh window
 * from the Editor rule and a temporary folder for image and pattern files. Editor.answer returns
 * the messages that were shown, and these are compared with resource texts. Pattern state is
 * compared as Editor.describe text, so a test can assert that a refused command changed nothing.
 */
package recyclebin5385.macfaceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the user starts from the main window.
 */
public class MainFrameTest {
	@Rule
	public final TemporaryFolder m_folder = new TemporaryFolder();
	@Rule
	public final Editor m_editor = new Editor();

	/**
	 * Walks the menu tree depth first and keeps only leaf items. JMenu is itself a JMenuItem, so
	 * it must be excluded or submenus would be counted as items and their children skipped.
	 */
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
		// The popup menus of the face table and the palette hold commands too, so they are
		// counted.
		collectLeaves(m_editor.m_faceTable.getComponentPopupMenu(), leaves);
		collectLeaves(m_editor.m_sourceList.getComponentPopupMenu(), leaves);
		// 12 in the menu bar, 1 in the face table's popup, 4 in the source list's
		assertEquals(17, leaves.size());
		for (JMenuItem leaf : leaves) {
			// Each leaf must have exactly one listener, so every item runs exactly one action.
			assertEquals(leaf.getText(), 1, leaf.getActionListeners().length);
		}
	}

	@Test
	public void newClearsThePatternAndForgetsItsFileOnlyAfterYes() throws Exception {
		m_editor.fillPattern(m_folder.getRoot());
		// Saving first gives the frame a current file, so the end of the test can check that New
		// forgets it.
		Editor.answer(m_editor.m_frame::saveAs, new File(m_folder.getRoot(), "p.plist"));
		String before = Editor.describe(m_editor.m_model);
		assertEquals(Arrays.asList(Editor.text("message.questionNew")),
				Editor.answer(m_editor.m_frame::createNew, JOptionPane.NO_OPTION));
		assertEquals(before, Editor.describe(m_editor.m_model));

		Editor.answer(m_editor.m_frame::createNew, JOptionPane.YES_OPTION);
		// No texts, no parts, every face empty and none the title pattern
		String empty = Editor.describe(m_editor.m_model);
		// With null texts describe prints null for each, otherwise nothing, so both forms are
		// accepted. Only face lines may follow, with no part indexes and no title marker.
		assertTrue(empty, empty.matches("(null)?\\|(null)?\\|(null)?\\|(null)?(\nface \\d+:)+"));
		// The file is forgotten: Save asks for one.
		assertEquals(Arrays.asList("chooser"), Editor.answer(m_editor.m_frame::save, (Object) null));
	}

	@Test
	public void removeTakesTheSelectedPartsOutOfThePaletteAndEveryFaceAfterYes() throws Exception {
		// Part 1 is in both faces, part 0 only in face (0, 0) and part 2 only in (1, 1), so
		// removal is checked in every face.
		List<ImageElement> parts = m_editor.addParts(m_folder.getRoot(), 0xffff0000, 0xff00ff00, 0xff0000ff);
		m_editor.face(0, 0).add(parts.get(0));
		m_editor.face(0, 0).add(parts.get(1));
		m_editor.face(1, 1).add(parts.get(1));
		m_editor.face(1, 1).add(parts.get(2));
		// Parts 0 and 1 are selected and part 2 is not.
		m_editor.m_sourceList.setSelectedIndices(new int[] { 0, 1 });
		assertEquals(Arrays.asList(Editor.text("message.questionRemoveImageElement")),
				Editor.answer(m_editor.m_frame::removeImageElement, JOptionPane.NO_OPTION));
		assertEquals(parts, Editor.elements(m_editor.m_model.getSourceListModel()));

		Editor.answer(m_editor.m_frame::removeImageElement, JOptionPane.YES_OPTION);
		// After Yes only part 2 is left in the palette, face (0, 0) has lost both its parts, and
		// face (1, 1) keeps only part 2.
		assertEquals(parts.subList(2, 3), Editor.elements(m_editor.m_model.getSourceListModel()));
		assertEquals(Collections.emptyList(), Editor.elements(m_editor.face(0, 0)));
		assertEquals(parts.subList(2, 3), Editor.elements(m_editor.face(1, 1)));
	}

	@Test
	public void pageMarkersGoToTheOneSelectedPartOnly() throws Exception {
		List<ImageElement> parts = m_editor.addParts(m_folder.getRoot(), 0xffff0000, 0xff00ff00, 0xff0000ff);
		// Page-in is set on part 0 and then on part 1, so the flag must move and end on part 1
		// alone.
		for (int index : new int[] { 0, 1 }) {
			m_editor.m_sourceList.setSelectedIndex(index);
			m_editor.m_frame.setPageInIndicator();
		}
		m_editor.m_sourceList.setSelectedIndex(2);
		m_editor.m_frame.setPageOutIndicator();
		// Each entry reads page-in/page-out for parts 0, 1 and 2.
		List<String> flags = Arrays.asList("false/false", "true/false", "false/true");
		assertEquals(flags, parts.stream().map(part -> part.isPageInIndicator() + "/" + part.isPageOutIndicator())
				.collect(Collectors.toList()));
		// The palette draws the page-in flag, red, at the top right of the green thumbnail.
		Component cell = m_editor.m_sourceList.getCellRenderer()
				.getListCellRendererComponent(m_editor.m_sourceList, parts.get(1), 1, false, false);
		// painted() draws at the component's current size, so the cell is given one first; the
		// pixel positions below rest on this 200 x 40 layout.
		cell.setSize(200, 40);
		// (38, 1) lies in the flag at the thumbnail's top right, and (20, 20) lies inside the
		// green thumbnail.
		assertEquals(0xffff0000, Editor.painted(cell).getRGB(38, 1));
		assertEquals(0xff00ff00, Editor.painted(cell).getRGB(20, 20));

		String before = Editor.describe(m_editor.m_model);
		m_editor.m_sourceList.setSelectedIndices(new int[] { 0, 2 });
		// Two selected parts are not one part, so the command shows the error and changes nothing.
		assertEquals(Arrays.asList(Editor.text("message.oneElementMustBeChosen")),
				Editor.answer(m_editor.m_frame::setPageInIndicator, JOptionPane.OK_OPTION));
		m_editor.m_sourceList.clearSelection();
		// An empty selection is refused in the same way.
		assertEquals(Arrays.asList(Editor.text("message.oneElementMustBeChosen")),
				Editor.answer(m_editor.m_frame::setPageOutIndicator, JOptionPane.OK_OPTION));
		// Neither refused command changed any flag or face.
		assertEquals(before, Editor.describe(m_editor.m_model));
	}

	@Test
	public void titlePatternGoesToTheSelectedCellOnlyWithAGreenFlag() throws Exception {
		// Another face is marked first, so the command is seen to clear that mark when it marks
		// the new cell.
		m_editor.face(0, 0).setTitlePattern(true);
		m_editor.m_faceTable.changeSelection(1, 2, false, false);
		m_editor.m_frame.setTitleImage();
		ImageElementListModel[] faces = m_editor.m_model.getFaceTableModel().getFaceModels();
		for (int i = 0; i < faces.length; i++) {
			// The test takes faces as row-major with 11 columns, so cell (1, 2) is index 1 * 11 +
			// 2 = 13, and only that face may be the title pattern.
			assertEquals(i == 1 * 11 + 2, faces[i].isTitlePattern());
		}
		// prepareRenderer gives the component as the table would paint this cell, title flag
		// included.
		Component cell = m_editor.m_faceTable.prepareRenderer(m_editor.m_faceTable.getCellRenderer(1, 2), 1, 2);
		cell.setSize(50, 50);
		// The green flag is expected near the top-right corner of the 50 x 50 cell.
		assertEquals(0xff00ff00, Editor.painted(cell).getRGB(48, 1));

		m_editor.m_faceTable.clearSelection();
		// With no cell selected the command is refused, and the title pattern stays on (1, 2).
		assertEquals(Arrays.asList(Editor.text("message.oneElementMustBeChosen")),
				Editor.answer(m_editor.m_frame::setTitleImage, JOptionPane.OK_OPTION));
		assertTrue(m_editor.face(1, 2).isTitlePattern());
	}

	@Test
	public void fieldsEditThePatternAndTheSelectedPartAndShowALoadedPattern() throws Exception {
		m_editor.fillPattern(m_folder.getRoot());
		File plist = new File(m_folder.getRoot(), "p.plist");
		m_editor.m_model.save(plist);
		// The test takes the first four text fields of the pattern panel as title, author, version
		// and website, in that order; typing into them updates the model directly.
		List<JTextField> fields = Editor.all(Editor.all(m_editor.m_frame, FacePatternModelPanel.class).get(0),
				JTextField.class);
		String[] typed = { "Title", "Author", "1.1", "example.org" };
		for (int i = 0; i < 4; i++) fields.get(i).setText(typed[i]);
		assertTrue(Editor.describe(m_editor.m_model).startsWith("Title|Author|1.1|example.org\n"));
		// Loading the saved file replaces the typed texts, and the fields follow the model back to
		// T.
		m_editor.m_model.load(plist);
		assertEquals("T", fields.get(0).getText());
		List<ImageElement> parts = Editor.elements(m_editor.m_model.getSourceListModel());

		ImageElementPanel partPanel = Editor.all(m_editor.m_frame, ImageElementPanel.class).get(0);
		List<JTextField> partFields = Editor.all(partPanel, JTextField.class);
		List<JSpinner> offsets = Editor.all(partPanel, JSpinner.class);
		// Selecting a part shows it in the part panel: field 0 holds the file path, field 1 the
		// label, and spinners 0 and 1 the x and y offsets.
		m_editor.m_sourceList.setSelectedIndex(1);
		assertEquals(parts.get(1).getFile().getAbsolutePath(), partFields.get(0).getText());
		File cyan = Editor.png(m_folder.getRoot(), "cyan.png", 0xff00ffff);
		// A new path must reload the part's image, which the cyan pixel below checks.
		partFields.get(0).setText(cyan.getAbsolutePath());
		partFields.get(1).setText("Label");
		offsets.get(0).setValue(3);
		offsets.get(1).setValue(-4);
		ImageElement part = parts.get(1);
		assertEquals(cyan.getAbsolutePath() + " Label 3,-4", part.getFile().getAbsolutePath() + " " + part.getLabel()
				+ " " + part.getOffsetX() + "," + part.getOffsetY());
		assertEquals(0xff00ffff, ((BufferedImage) part.getImage()).getRGB(0, 0));
	}

	@Test
	public void addingSeveralFilesAddsTheImagesAndGivesOneErrorForTheRest() throws Exception {
		// Only a.png is an image; the two empty .txt files must fail to load.
		File png = Editor.png(m_folder.getRoot(), "a.png", 0xff00ff00);
		File text = m_folder.newFile("b.txt");
		File other = m_folder.newFile("c.txt");
		// The File[] answers the multi-select chooser. OK_OPTION answers one error dialog, which
		// appears once for both bad files and not once per file.
		List<String> shown = Editor.answer(m_editor.m_frame::addImageElement,
				new File[] { png, text, other }, JOptionPane.OK_OPTION);
		assertEquals(Arrays.asList("chooser", Editor.text("message.openFileFailed")), shown);
		assertEquals(1, m_editor.m_model.getSourceListModel().getSize());
		assertEquals(png, m_editor.m_model.getSourceListModel().getElementAt(0).getFile());
	}
	@Test
	public void doubleClicksComposeTheSelectedFaceOfAtMostEightParts() throws Exception {
		// Nine parts are added, one more than a face may hold.
		List<ImageElement> parts = m_editor.addParts(m_folder.getRoot(),
				0xffff0000, 0xff00ff00, 0xff0000ff, 0xff111111, 0xff222222, 0xff333333, 0xff444444, 0xff555555, 0xff666666);
		m_editor.m_faceTable.changeSelection(1, 2, false, false);
		m_editor.m_sourceList.setSelectedIndices(new int[] { 0, 1 });
		// A double click on the palette adds its selected parts to the face selected in the table,
		// here (1, 2).
		Editor.doubleClick(m_editor.m_sourceList);
		assertEquals(parts.subList(0, 2), Editor.elements(m_editor.face(1, 2)));
		// The preview shows the face with its first part, red, on top.
		assertEquals(0xffff0000, Editor.painted(m_editor.m_facePanel).getRGB(64, 64));

		// Six more parts bring the face to eight. The new ones come before the earlier two, so the
		// expected order is parts 2 to 7, then 0 and 1.
		m_editor.m_sourceList.setSelectedIndices(new int[] { 2, 3, 4, 5, 6, 7 });
		Editor.doubleClick(m_editor.m_sourceList);
		List<ImageElement> eight = new ArrayList<>(parts.subList(2, 8));
		eight.addAll(parts.subList(0, 2));
		assertEquals(eight, Editor.elements(m_editor.face(1, 2)));
		m_editor.m_sourceList.setSelectedIndex(8);
		// A ninth part is refused with a message and the face is left as it was. The double click
		// runs inside answer because the message dialog blocks.
		List<String> shown = Editor.answer(() -> Editor.doubleClick(m_editor.m_sourceList), JOptionPane.OK_OPTION);
		assertEquals(Arrays.asList(Editor.text("message.tooManyFaceElements")), shown);
		assertEquals(eight, Editor.elements(m_editor.face(1, 2)));

		// A double click on a part in the face list takes it out of the face.
		m_editor.m_faceList.setSelectedIndex(0);
		Editor.doubleClick(m_editor.m_faceList);
		assertEquals(eight.subList(1, 8), Editor.elements(m_editor.face(1, 2)));
		// The red part that was first is gone, so the preview now shows part 3 at this point.
		assertEquals(0xff111111, Editor.painted(m_editor.m_facePanel).getRGB(64, 64));
	}

	@Test
	public void aboutShowsTitleVersionAndCopyright() throws Exception {
		List<String> shown = Editor.answer(m_editor.m_frame::about, JOptionPane.OK_OPTION);
		assertEquals(1, shown.size());
		assertTrue(shown.get(0), shown.get(0).matches("(?s)Face Pattern Editor.*1\\.0.*Copyright.*"));
	}

	@Test
	public void exitClosesTheWindow() {
		// isDisplayable is false once the frame has been disposed.
		m_editor.m_frame.exit();
		assertFalse(m_editor.m_frame.isDisplayable());
	}
}
