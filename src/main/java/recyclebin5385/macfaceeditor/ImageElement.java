/*
 * Describes one image layer: its source file, the decoded image, a drawing offset, a label and two
 * page indicator flags. Each setter notifies listeners with propertyChanged only when the value
 * really changes. load decodes the file through Sanselan and reports a changed image with
 * imageLoaded.
 */
package recyclebin5385.macfaceeditor;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.ImageParser;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.byteSources.ByteSourceFile;

import recyclebin5385.sanselan.AlphaTiffImageParser;

class ImageElement {
	private File m_file;
	private Image m_image;
	private int m_offsetX, m_offsetY;
	private String m_label;
	private boolean m_pageInIndicator;
	private boolean m_pageOutIndicator;
	/**
	 * Listeners live in a HashSet, so adding one twice has no effect and notification order is not
	 * fixed.
	 */
	private final Set<ImageElementListener> m_listeners = new HashSet<>();

	public ImageElement() {}
	/**
	 * The file must not be null. The label defaults to the file name, and no events reach anyone
	 * because no listener can be registered yet.
	 */
	public ImageElement(File file) throws IOException {
		setFile(file);
		setLabel(file.getName());
		load();
	}
	public File getFile() {
		return m_file;
	}
	public void setFile(File file) {
		if (!ObjectUtil.nullableEquals(m_file, file)) {
			m_file = file;
			firePropertyChanged();
		}
	}
	public Image getImage() {
		return m_image;
	}
	public int getOffsetX() {
		return m_offsetX;
	}
	public void setOffsetX(int offsetX) {
		if (m_offsetX != offsetX) {
			m_offsetX = offsetX;
			firePropertyChanged();
		}
	}
	public int getOffsetY() {
		return m_offsetY;
	}
	public void setOffsetY(int offsetY) {
		if (m_offsetY != offsetY) {
			m_offsetY = offsetY;
			firePropertyChanged();
		}
	}
	public String getLabel() {
		return m_label;
	}
	public void setLabel(String label) {
		if (!ObjectUtil.nullableEquals(m_label, label)) {
			m_label = label;
			firePropertyChanged();
		}
	}
	public boolean isPageInIndicator() {
		return m_pageInIndicator;
	}
	public void setPageInIndicator(boolean pageInIndicator) {
		if (m_pageInIndicator != pageInIndicator) {
			m_pageInIndicator = pageInIndicator;
			firePropertyChanged();
		}
	}
	public boolean isPageOutIndicator() {
		return m_pageOutIndicator;
	}
	public void setPageOutIndicator(boolean pageOutIndicator) {
		if (m_pageOutIndicator != pageOutIndicator) {
			m_pageOutIndicator = pageOutIndicator;
			firePropertyChanged();
		}
	}
	public void load() throws IOException {
		// Without a file, the current image is left as it is.
		if (m_file == null) return;
		Image oldImage = m_image;
		try {
			// Cleared first, so a failed read leaves the image null instead of the previous one.
			m_image = null;
			ByteSourceFile source = new ByteSourceFile(m_file);
			ImageFormat format = Sanselan.guessFormat(source);
			// TIFF images are read with a parser that keeps the alpha channel
			if (format.equals(ImageFormat.IMAGE_FORMAT_TIFF)) {
				ImageParser parser = new AlphaTiffImageParser();
				m_image = parser.getBufferedImage(source, Collections.<String, Object>emptyMap());
			} else {
				m_image = Sanselan.getBufferedImage(m_file);
			}
		} catch (ImageReadException exception) {
			// A Sanselan read failure surfaces as an IOException wrapping it.
			throw new IOException(exception);
		} finally {
			// Runs on success and failure alike: listeners hear imageLoaded whenever the image
			// reference changed, including a drop to null.
			if (m_image != oldImage) fireImageLoaded();
		}
	}
	public boolean addImageElementListener(ImageElementListener e) {
		return m_listeners.add(e);
	}
	public boolean removeImageElementListener(ImageElementListener e) {
		return m_listeners.remove(e);
	}
	public void clearImageElementListeners() {
		m_listeners.clear();
	}
	public void firePropertyChanged() {
		ImageElementEvent e = new ImageElementEvent(this);
		// Listeners are called while the set is being iterated, so a callback must not add or
		// remove listeners on this element.
		for (ImageElementListener listener: m_listeners) {
			listener.propertyChanged(e);
		}
	}
	public void fireImageLoaded() {
		ImageElementEvent e = new ImageElementEvent(this);
		for (ImageElementListener listener: m_listeners) {
			listener.imageLoaded(e);
		}
	}
}
