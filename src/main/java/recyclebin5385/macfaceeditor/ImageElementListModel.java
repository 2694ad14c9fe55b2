/*
 * List model of ImageElements that relays each member's property and image events as a content
 * change for its row, and can composite its members into one picture. An element is subscribed
 * when added and unsubscribed when removed or cleared. move reorders elements in place and reports
 * their new rows so a list can reselect them.
 */
package recyclebin5385.macfaceeditor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

class ImageElementListModel extends AbstractListModel implements Iterable<ImageElement> {
	private final List<ImageElement> m_list = new ArrayList<>();
	private final ImageElementListener m_imageElementListener = new ImageElementListener() {
		private void fireEvent(ImageElement object) {
			// Compares by identity and fires for every row holding the element, since the list
			// does not forbid duplicates.
			for (int i = 0; i < m_list.size(); i++) if (object == m_list.get(i)) fireContentsChanged(ImageElementListModel.this, i, i);
		}
		@Override
		public void propertyChanged(ImageElementEvent e) {
			fireEvent(e.getSource());
		}
		@Override
		public void imageLoaded(ImageElementEvent e) {
			fireEvent(e.getSource());
		}
	};
	private boolean m_titlePattern;
	public boolean isTitlePattern() {
		return m_titlePattern;
	}
	public void setTitlePattern(boolean titlePattern) {
		if (m_titlePattern != titlePattern) {
			m_titlePattern = titlePattern;
			fireContentsChanged();
		}
	}
	/**
	 * Returns the size of the last element that has an image.
	 */
	public Dimension getPreferredSize() {
		for (int index = getSize() - 1; index >= 0; index--) {
			ImageElement element = getElementAt(index);
			Image image = element.getImage();
			if (image != null) return new Dimension(image.getWidth(null), image.getHeight(null));
		}
		return new Dimension();
	}
	public void paint(Graphics g, int x, int y, int width, int height) {
		Dimension size = getPreferredSize();
		if (size.width <= 0 || size.height <= 0) return;
		// The canvas takes the size of the last element that has an image, and anything drawn
		// outside it is clipped.
		BufferedImage canvas = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics canvasGraphics = canvas.getGraphics();
		// draw from the last element to the first; offsetY is measured from the bottom
		for (int index = getSize() - 1; index >= 0; index--) {
			ImageElement element = getElementAt(index);
			Image image = element.getImage();
			if (image != null) {
				// The first element ends up on top. Example: canvas 64 high, image 20 high,
				// offsetY 5 gives y = 64 − 20 − 5 = 39.
				canvasGraphics.drawImage(image, element.getOffsetX(), canvas.getHeight(null) - image.getHeight(null) - element.getOffsetY(), null);
			}
		}
		canvasGraphics.dispose();
		// The composite is scaled to fit the requested rectangle.
		g.drawImage(canvas, x, y, width, height, null);
	}
	@Override
	public int getSize() {
		return m_list.size();
	}
	@Override
	public ImageElement getElementAt(int index) {
		return m_list.get(index);
	}
	public void add(int index, ImageElement element) {
		m_list.add(index, element);
		fireIntervalAdded(this, index, index);
		if (element != null) element.addImageElementListener(m_imageElementListener);
	}
	public void add(ImageElement element) {
		add(m_list.size(), element);
	}
	public void remove(int index) {
		ImageElement element = m_list.remove(index);
		if (element != null) element.removeImageElementListener(m_imageElementListener);
		fireIntervalRemoved(this, index, index);
	}
	public void remove(ImageElement element) {
		int index = m_list.indexOf(element);
		if (index >= 0) remove(index);
	}
	public void clear() {
		int size = m_list.size();
		if (size > 0) {
			for (ImageElement element: m_list) {
				if (element != null) element.removeImageElementListener(m_imageElementListener);
			}
			m_list.clear();
			fireIntervalRemoved(this, 0, size - 1);
		}
		// The title pattern flag is reset without a change event of its own.
		m_titlePattern = false;
	}
	public boolean contains(ImageElement element) {
		return m_list.contains(element);
	}
	public int indexOf(ImageElement element) {
		return m_list.indexOf(element);
	}
	/**
	 * Moves the elements in front of dest, or to the end if dest is null or absent.
	 * Returns the new indexes of the moved elements.
	 */
	public int[] move(ImageElement[] elements, ImageElement dest) {
		List<ImageElement> elementList = new ArrayList<>();
		for (ImageElement element: elements) {
			// Elements not in the list, and dest itself, are left where they are.
			if (m_list.contains(element) && element != dest) {
				elementList.add(element);
				m_list.remove(element);
			}
		}
		int[] ret = new int[elementList.size()];
		// Example: moving [B, D] before A in [A, B, C, D] leaves [A, C], inserts at 0 and ends as
		// [B, D, A, C], returning [0, 1].
		int addIndex = (dest == null ? -1 : m_list.indexOf(dest));
		if (addIndex < 0) addIndex = m_list.size();
		int retIndex = 0;
		for (ImageElement element: elementList) {
			m_list.add(addIndex, element);
			ret[retIndex++] = addIndex;
			addIndex++;
		}
		// Rows shifted across the list, so the whole range is reported as changed rather than as
		// removals and insertions.
		fireContentsChanged();
		return ret;
	}
	public void fireContentsChanged() {
		fireContentsChanged(this, 0, m_list.size() - 1);
	}
	@Override
	public Iterator<ImageElement> iterator() {
		// This is the backing list's own iterator: removing through it skips listener detachment
		// and change events.
		return m_list.iterator();
	}
}
