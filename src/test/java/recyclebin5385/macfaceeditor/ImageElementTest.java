/*
 * Checks how ImageElement reads image files and what the image file filter accepts. A TIFF with
 * per-pixel alpha and a PNG must load into images whose pixels equal what was written. A file that
 * is not an image must make the constructor throw IOException.
 */
package recyclebin5385.macfaceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading image parts; adding them from the window is in MainFrameTest.
 */
public class ImageElementTest {
	@Rule
	public final TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void tiffKeepsItsAlphaPngLoadsAndOtherFilesThrow() throws Exception {
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		// This pixel is only partly opaque, so the TIFF read must keep alpha rather than make the
		// pixel opaque.
		image.setRGB(0, 0, 0x80ff8000);
		image.setRGB(1, 0, 0xff0000ff);
		File tiff = m_folder.newFile("a.tif");
		assertTrue(ImageIO.write(image, "tiff", tiff));
		BufferedImage loaded = (BufferedImage) new ImageElement(tiff).getImage();
		assertEquals(0x80ff8000, loaded.getRGB(0, 0));
		assertEquals(0xff0000ff, loaded.getRGB(1, 0));

		File png = Editor.png(m_folder.getRoot(), "b.png", 0xff00ff00);
		assertEquals(0xff00ff00, ((BufferedImage) new ImageElement(png).getImage()).getRGB(3, 3));

		// The file is named .png but holds text, so the failure must come from its content and not
		// its extension.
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
		// The filter is built from the fileFilter.image resource key, and each listed extension
		// must pass.
		MyFileFilter filter = new MyFileFilter("fileFilter.image");
		for (String extension : Arrays.asList("png", "gif", "bmp", "tif", "tiff")) {
			assertTrue(extension, filter.accept(new File("x." + extension)));
		}
	}
}
