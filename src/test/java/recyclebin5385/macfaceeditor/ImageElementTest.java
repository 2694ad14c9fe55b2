package recyclebin5385.macfaceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 8: adding image parts.
 */
public class ImageElementTest {
	@Rule
	public final TemporaryFolder m_folder = new TemporaryFolder();
	@Rule
	public final Editor m_editor = new Editor();

	@Test
	public void tiffKeepsItsAlphaPngLoadsAndOtherFilesThrow() throws Exception {
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0x80ff8000);
		image.setRGB(1, 0, 0xff0000ff);
		File tiff = m_folder.newFile("a.tif");
		assertTrue(ImageIO.write(image, "tiff", tiff));
		BufferedImage loaded = (BufferedImage) new ImageElement(tiff).getImage();
		assertEquals(0x80ff8000, loaded.getRGB(0, 0));
		assertEquals(0xff0000ff, loaded.getRGB(1, 0));

		File png = Editor.png(m_folder.getRoot(), "b.png", 0xff00ff00);
		assertEquals(0xff00ff00, ((BufferedImage) new ImageElement(png).getImage()).getRGB(3, 3));

		File text = m_folder.newFile("c.png");
		Files.write(text.toPath(), "no image".getBytes());
		try {
			new ImageElement(text);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void imageFilterAcceptsEachListedExtension() {
		MyFileFilter filter = new MyFileFilter("fileFilter.image");
		for (String extension : Arrays.asList("png", "gif", "bmp", "tif", "tiff")) {
			assertTrue(extension, filter.accept(new File("x." + extension)));
		}
	}

	@Test
	public void addingSeveralFilesAddsTheImagesAndGivesOneErrorForTheRest() throws Exception {
		File png = Editor.png(m_folder.getRoot(), "a.png", 0xff00ff00);
		File text = m_folder.newFile("b.txt");
		File other = m_folder.newFile("c.txt");
		List<String> shown = Editor.answer(m_editor.m_frame::addImageElement,
				new File[] { png, text, other }, JOptionPane.OK_OPTION);
		assertEquals(Arrays.asList("chooser", Editor.text("message.openFileFailed")), shown);
		assertEquals(1, m_editor.m_model.getSourceListModel().getSize());
		assertEquals(png, m_editor.m_model.getSourceListModel().getElementAt(0).getFile());
	}
}
