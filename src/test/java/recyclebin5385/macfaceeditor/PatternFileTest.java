/*
 * Checks MainFrame's file commands against real files in a temporary folder. It opens a
 * hand-written plist, saves and reopens a pattern, tries a save that must fail, and exports into a
 * folder. Patterns are compared through Editor.describe, and each command's dialogs are answered
 * in order through Editor.answer.
 */
package recyclebin5385.macfaceeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opening, saving and exporting a pattern.
 */
public class PatternFileTest {
	/**
	 * Part a sits in an img subfolder, so its relative filename must be resolved against the
	 * plist's own folder; part b has no label.
	 */
	private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist SYSTEM \"file://localhost/System/Library/DTDs/PropertyList.dtd\">\n"
			+ "<plist version=\"0.9\">\n<dict>\n"
			+ "  <key>title</key><string>T</string>\n  <key>author</key><string>A</string>\n"
			+ "  <key>version</key><string>V</string>\n  <key>web site</key><string>W</string>\n"
			+ "  <key>parts</key>\n  <array>\n"
			+ "    <dict><key>filename</key><string>img/a.png</string><key>pos x</key><integer>1</integer>"
			+ "<key>pos y</key><integer>-2</integer><key>label</key><string>L</string></dict>\n"
			+ "    <dict><key>filename</key><string>b.png</string><key>pos x</key><integer>0</integer>"
			+ "<key>pos y</key><integer>0</integer></dict>\n  </array>\n"
			+ "  <key>pattern</key><array><array><array/><array><integer>1</integer><integer>0</integer></array></array></array>\n"
			+ "  <key>title pattern</key><array><integer>1</integer><integer>0</integer></array>\n"
			+ "  <key>markers</key><array><integer>1</integer><integer>0</integer></array>\n"
			+ "</dict>\n</plist>\n";

	@Rule
	public final TemporaryFolder m_folder = new TemporaryFolder();
	@Rule
	public final Editor m_editor = new Editor();

	@Test
	public void openReadsAPatternAndABadFileGivesTheErrorAndAnEmptyPattern() throws Exception {
		File dir = m_folder.getRoot();
		Editor.png(m_folder.newFolder("img"), "a.png", 0xffff0000);
		Editor.png(dir, "b.png", 0xff0000ff);
		File plist = new File(dir, "p.plist");
		Files.write(plist.toPath(), PLIST.getBytes("UTF-8"));
		// Only the chooser opens, and no error follows.
		assertEquals(Arrays.asList("chooser"), Editor.answer(m_editor.m_frame::open, plist));
		// Markers [1, 0] make part 1 (b) the page-in part and part 0 (a) the page-out part. Face 1
		// is stored as 1, 0 in the file but is expected as 0 1. The unlabelled b takes its file
		// name as its label.
		String expected = "T|A|V|W\n"
				+ new File(dir, "img/a.png").getAbsolutePath() + " L 1,-2 in=false out=true\n"
				+ new File(dir, "b.png").getAbsolutePath() + " b.png 0,0 in=true out=false\n"
				+ "face 0:\nface 1 title: 0 1\n";
		// startsWith is used because describe goes on to list every further, empty face.
		assertTrue(Editor.describe(m_editor.m_model), Editor.describe(m_editor.m_model).startsWith(expected));
		assertTrue(m_editor.m_model.getSourceListModel().getElementAt(1).getImage() != null);

		File bad = m_folder.newFile("bad.plist");
		// The plist is well formed but its root is an array, so the pattern cannot be read.
		Files.write(bad.toPath(), "<plist><array/></plist>".getBytes("UTF-8"));
		assertEquals(Arrays.asList("chooser", Editor.text("message.openFileFailed")),
				Editor.answer(m_editor.m_frame::open, bad, JOptionPane.OK_OPTION));
		// The failed open leaves an empty pattern, not the one that was loaded before.
		assertEquals(0, m_editor.m_model.getSourceListModel().getSize());
		assertEquals(Collections.emptyList(), Editor.elements(m_editor.face(0, 1)));
	}

	@Test
	public void savedPatternOpensAgainEqualEvenAwayFromItsImages() throws Exception {
		// The images sit in folders apart from the plist's folder, so the saved paths must still
		// resolve when the pattern is reopened.
		m_editor.fillPattern(m_folder.newFolder("imgs", "parts"));
		File plist = new File(m_folder.newFolder("pat"), "p.plist");
		assertEquals(Arrays.asList("chooser"), Editor.answer(m_editor.m_frame::saveAs, plist));
		// Save writes to the same file without asking.
		m_editor.m_model.setTitle("T2");
		// Save shows no dialog when a file is already known.
		assertEquals(Collections.emptyList(), Editor.answer(m_editor.m_frame::save));
		FacePatternModel loaded = new FacePatternModel();
		loaded.load(plist);
		assertEquals(Editor.describe(m_editor.m_model), Editor.describe(loaded));
	}

	@Test
	public void saveWithAMarkerMissingGivesTheErrorAndKeepsThePattern() throws Exception {
		// Without a page-out part the pattern cannot be saved.
		m_editor.fillPattern(m_folder.getRoot()).get(1).setPageOutIndicator(false);
		String before = Editor.describe(m_editor.m_model);
		File plist = new File(m_folder.getRoot(), "p.plist");
		assertEquals(Arrays.asList("chooser", Editor.text("message.saveFileFailed")),
				Editor.answer(m_editor.m_frame::saveAs, plist, JOptionPane.OK_OPTION));
		assertEquals(before, Editor.describe(m_editor.m_model));
		// The failed save leaves no file behind.
		assertFalse(plist.exists());
	}

	@Test
	public void exportWritesBareNamesAndImageCopiesIntoAnMcfaceFolderOnly() throws Exception {
		List<ImageElement> parts = m_editor.fillPattern(m_folder.newFolder("imgs"));
		// The target name ends in .mcface, which export requires.
		File target = new File(m_folder.getRoot(), "x.mcface");
		assertEquals(Arrays.asList("chooser"), Editor.answer(m_editor.m_frame::export, target));
		// Export writes faceDef.plist inside the target folder.
		String plist = new String(Files.readAllBytes(new File(target, "faceDef.plist").toPath()), "UTF-8");
		for (ImageElement part : parts) {
			String name = part.getFile().getName();
			// The plist names each image by its bare file name, and the folder holds a
			// byte-identical copy of it.
			assertTrue(plist, plist.contains("<string>" + name + "</string>"));
			assertArrayEquals(Files.readAllBytes(part.getFile().toPath()),
					Files.readAllBytes(new File(target, name).toPath()));
		}

		// Without the .mcface ending export shows the error and creates nothing.
		File wrong = new File(m_folder.getRoot(), "x");
		assertEquals(Arrays.asList("chooser", Editor.text("message.exportDirNameMustEndWithMcface")),
				Editor.answer(m_editor.m_frame::export, wrong, JOptionPane.OK_OPTION));
		assertFalse(wrong.exists());
	}
}
