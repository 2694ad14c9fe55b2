package recyclebin5385.sanselan;

import java.awt.image.BufferedImage;

import org.apache.sanselan.formats.tiff.photometricinterpreters.PhotometricInterpreter;

/**
 * Writes RGB samples as ARGB pixels: a fourth sample, where there is one, is the alpha; without
 * it every pixel is opaque.
 */
public class PhotometricInterpreterARGB extends PhotometricInterpreter {
	public PhotometricInterpreterARGB(int samplesPerPixel, int[] bitsPerSample, int predictor, int width,
			int height) {
		super(samplesPerPixel, bitsPerSample, predictor, width, height);
	}

	@Override
	public void interpretPixel(BufferedImage bi, int[] samples, int x, int y) {
		int alpha = (samplesPerPixel > 3) ? samples[3] : 0xff;
		bi.setRGB(x, y, (alpha << 24) | (samples[0] << 16) | (samples[1] << 8) | samples[2]);
	}
}
