/*
 * Decodes the first image of a TIFF into a BufferedImage that always has an alpha channel. The
 * public entry point reads only the first directory of the byte source and delegates to the
 * protected overload on a fresh parser instance. That overload reads the size and sample layout
 * from the directory's fields, picks a photometric interpreter that matches the colour model, and
 * lets the image data's reader fill the alpha-capable image in place. A first directory with no
 * image data, or a photometric interpretation not handled here, raises ImageReadException.
 */
package recyclebin5385.sanselan;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.sanselan.FormatCompliance;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.common.byteSources.ByteSource;
import org.apache.sanselan.formats.tiff.TiffContents;
import org.apache.sanselan.formats.tiff.TiffDirectory;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageData;
import org.apache.sanselan.formats.tiff.TiffImageParser;
import org.apache.sanselan.formats.tiff.TiffReader;
import org.apache.sanselan.formats.tiff.datareaders.DataReader;
import org.apache.sanselan.formats.tiff.photometricinterpreters.PhotometricInterpreter;
import org.apache.sanselan.formats.tiff.photometricinterpreters.PhotometricInterpreterBiLevel;
import org.apache.sanselan.formats.tiff.photometricinterpreters.PhotometricInterpreterCIELAB;
import org.apache.sanselan.formats.tiff.photometricinterpreters.PhotometricInterpreterCMYK;
import org.apache.sanselan.formats.tiff.photometricinterpreters.PhotometricInterpreterLogLUV;
import org.apache.sanselan.formats.tiff.photometricinterpreters.PhotometricInterpreterPalette;
import org.apache.sanselan.formats.tiff.photometricinterpreters.PhotometricInterpreterYCbCr;

/**
 * TIFF parser that always creates an image with an alpha channel and reads RGB data as ARGB.
 */
public class AlphaTiffImageParser extends TiffImageParser {
	@Override
	public BufferedImage getBufferedImage(ByteSource byteSource, Map params) throws ImageReadException, IOException {
		FormatCompliance formatCompliance = FormatCompliance.getDefault();

		// Only the first directory is read, so any later pages or subimages in the file are
		// ignored.
		TiffContents contents = new TiffReader(isStrict(params)).readFirstDirectory(byteSource, params, true,
				formatCompliance);
		TiffDirectory directory = (TiffDirectory) contents.directories.get(0);
		BufferedImage rawImage;
		if (directory.getTiffImageData() != null) {
			AlphaTiffImageParser parser = new AlphaTiffImageParser();
			rawImage = parser.getBufferedImage(directory, params);
		} else {
			rawImage = null;
		}

		// A missing image is turned into an exception, so callers never receive null from this
		// method.
		if (rawImage != null) {
			return rawImage;
		} else {
			throw new ImageReadException("TIFF does not contain an image.");
		}
	}

	protected BufferedImage getBufferedImage(TiffDirectory directory, Map params) throws ImageReadException,
			IOException {
		ArrayList<?> entries = directory.entries;
		if (entries == null) {
			throw new ImageReadException("TIFF missing entries");
		}
		// The fields looked up with the true flag are the ones this decode cannot do without.
		// bitsPerSample is kept both as a per-sample array and as its sum; for example, 8,8,8,8
		// gives four entries and a bitsPerPixel of 32.
		int photometricInterpretation = directory.findField(TIFF_TAG_PHOTOMETRIC_INTERPRETATION, true).getIntValue();
		int compression = directory.findField(TIFF_TAG_COMPRESSION, true).getIntValue();
		int width = directory.findField(TIFF_TAG_IMAGE_WIDTH, true).getIntValue();
		int height = directory.findField(TIFF_TAG_IMAGE_LENGTH, true).getIntValue();
		int samplesPerPixel = directory.findField(TIFF_TAG_SAMPLES_PER_PIXEL, true).getIntValue();
		int[] bitsPerSample = directory.findField(TIFF_TAG_BITS_PER_SAMPLE, true).getIntArrayValue();
		int bitsPerPixel = directory.findField(TIFF_TAG_BITS_PER_SAMPLE, true).getIntValueOrArraySum();

		// -1 marks an absent predictor field and is passed on unchanged to both the interpreter
		// and the data reader.
		int predictor = -1;
		TiffField predictorField = directory.findField(TIFF_TAG_PREDICTOR);
		if (predictorField != null) {
			predictor = predictorField.getIntValueOrArraySum();
		}

		// Each sample needs its own bit count; for example, RGB with three samples must list
		// exactly three values.
		if (samplesPerPixel != bitsPerSample.length) {
			throw new ImageReadException("Tiff: samplesPerPixel (" + samplesPerPixel
					+ ")!=fBitsPerSample.length (" + bitsPerSample.length + ")");
		}

		// Set unconditionally, so even opaque grey, palette or CMYK images get an alpha channel.
		boolean hasAlpha = true;

		BufferedImage image = getBufferedImageFactory(params).getColorBufferedImage(width, height, hasAlpha);

		PhotometricInterpreter photometricInterpreter = getPhotometricInterpreter(directory,
				photometricInterpretation, bitsPerPixel, bitsPerSample, predictor, samplesPerPixel, width, height);

		TiffImageData imageData = directory.getTiffImageData();
		// read image from imageData.
		DataReader dataReader = imageData.getDataReader(entries, photometricInterpreter, bitsPerPixel, bitsPerSample,
				predictor, samplesPerPixel, width, height, compression);
		// The reader decodes the data using the file's compression and writes pixels through the
		// interpreter straight into the image created above.
		dataReader.readImageData(image);

		photometricInterpreter.dumpstats();

		return image;

	}

	private PhotometricInterpreter getPhotometricInterpreter(TiffDirectory directory, int photometricInterpretation,
			int bitsPerPixel, int[] bitsPerSample, int predictor, int samplesPerPixel, int width, int height)
			throws IOException, ImageReadException {
		switch (photometricInterpretation) {
		// Value 0 is white-is-zero, the only case that sets invert; black-is-zero images keep
		// their sample values as they are.
		case 0: // bi-level, white is zero
		case PHOTOMETRIC_INTERPRETATION_VALUE_BLACK_IS_ZERO: { // bi-level, black is zero
			// We have a bi-level GrayScale; we might have to invert the colours.
			boolean invert = (photometricInterpretation == 0);
			return new PhotometricInterpreterBiLevel(
					bitsPerPixel, samplesPerPixel, bitsPerSample, predictor, width, height, invert);
		}
		case PHOTOMETRIC_INTERPRETATION_VALUE_RGB: { // RGB
			// RGB samples are read through PhotometricInterpreterARGB so that they arrive as ARGB
			// pixels in the alpha-capable image.
			return new PhotometricInterpreterARGB(samplesPerPixel, bitsPerSample, predictor, width, height);
		}
		case PHOTOMETRIC_INTERPRETATION_VALUE_RGB_PALETTE: { // paletted color
			int[] fColorMap = directory.findField(TIFF_TAG_COLOR_MAP, true).getIntArrayValue();
			// A palette holds one red, one green and one blue entry per possible pixel value, so 8
			// bits per pixel needs 3 * 256 = 768 entries and 4 bits per pixel needs 48.
			int expected_colormap_size = 3 * (1 << bitsPerPixel);
			if (fColorMap.length != expected_colormap_size) {
				throw new ImageReadException("Tiff: fColorMap.length (" + fColorMap.length
						+ ")!=expected_colormap_size (" + expected_colormap_size + ")");
			}

			return new PhotometricInterpreterPalette(samplesPerPixel, bitsPerSample, predictor, width, height,
					fColorMap);

		}

		case PHOTOMETRIC_INTERPRETATION_VALUE_CMYK: { // CMYK
			return new PhotometricInterpreterCMYK(samplesPerPixel, bitsPerSample, predictor, width, height);
		}

		case PHOTOMETRIC_INTERPRETATION_VALUE_YCB_CR: { // YCbCr
			// YCbCr needs its coefficients, positioning, subsampling and reference black/white
			// fields, and each of them is looked up with the true flag.
			double[] yCbCrCoefficients = directory.findField(TIFF_TAG_YCBCR_COEFFICIENTS, true)
					.getDoubleArrayValue();
			int[] yCbCrPositioning = directory.findField(TIFF_TAG_YCBCR_POSITIONING, true).getIntArrayValue();
			int[] yCbCrSubSampling = directory.findField(TIFF_TAG_YCBCR_SUB_SAMPLING, true).getIntArrayValue();
			double[] referenceBlackWhite = directory.findField(TIFF_TAG_REFERENCE_BLACK_WHITE, true)
					.getDoubleArrayValue();

			return new PhotometricInterpreterYCbCr(yCbCrCoefficients, yCbCrPositioning, yCbCrSubSampling,
					referenceBlackWhite, samplesPerPixel, bitsPerSample, predictor, width, height);
		}
		case PHOTOMETRIC_INTERPRETATION_VALUE_CIELAB: { // CIE L*a*b*
			return new PhotometricInterpreterCIELAB(samplesPerPixel, bitsPerSample, predictor, width, height);
		}

		case PHOTOMETRIC_INTERPRETATION_VALUE_PIXAR_LOG_L: // CIE LogL
		case PHOTOMETRIC_INTERPRETATION_VALUE_PIXAR_LOG_LUV: { // CIE LogLuv
			// LogL carries luminance only, while LogLuv also carries chroma.
			boolean yonly = (photometricInterpretation == PHOTOMETRIC_INTERPRETATION_VALUE_PIXAR_LOG_L);
			return new PhotometricInterpreterLogLUV(samplesPerPixel, bitsPerSample, predictor, width, height, yonly);
		}

		// Any photometric interpretation value not matched above stops decoding with an exception
		// that reports the value.
		default:
			throw new ImageReadException("TIFF: Unknown fPhotometricInterpretation: "
					+ photometricInterpretation);
		}

	}

}
