/*
 * Renders an ImageElement list cell as a thumbnail scaled to the row height, an optional
 * triangular flag for the page indicators, and the label to its right. One panel instance is
 * reused for every cell. getListCellRendererComponent stores the element and the selection
 * colours, and paint draws from that stored state.
 */
package recyclebin5385.macfaceeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.SystemColor;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class ImageElementCellRenderer extends JPanel implements ListCellRenderer {
	private ImageElement m_imageElement;
	private Color
		m_pageInFlagColor = Color.red,
		m_pageOutFlagColor = Color.blue,
		m_pageInOutFlagColor = Color.magenta;
	/**
	 * A flag size of zero or less hides the flags.
	 */
	private int m_flagSize = 8;
	/**
	 * Zero or less lifts the width cap.
	 */
	private int m_maxImageWidth = 50;
	public Color getPageInFlagColor() {
		return m_pageInFlagColor;
	}
	public void setPageInFlagColor(Color pageInFlagColor) {
		m_pageInFlagColor = pageInFlagColor;
	}
	public Color getPageOutFlagColor() {
		return m_pageOutFlagColor;
	}
	public void setPageOutFlagColor(Color pageOutFlagColor) {
		m_pageOutFlagColor = pageOutFlagColor;
	}
	public Color getPageInOutFlagColor() {
		return m_pageInOutFlagColor;
	}
	public void setPageInOutFlagColor(Color pageInOutFlagColor) {
		m_pageInOutFlagColor = pageInOutFlagColor;
	}
	public int getFlagSize() {
		return m_flagSize;
	}
	public void setFlagSize(int flagSize) {
		m_flagSize = flagSize;
	}
	public int getMaxImageWidth() {
		return m_maxImageWidth;
	}
	public void setMaxImageWidth(int maxImageWidth) {
		m_maxImageWidth = maxImageWidth;
	}
	@Override
	public Component getListCellRendererComponent(
		JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		m_imageElement = (ImageElement) value;
		setBackground(isSelected ? SystemColor.textHighlight : SystemColor.text);
		setForeground(isSelected ? SystemColor.textHighlightText : SystemColor.textText);
		return this;
	}
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (m_imageElement == null) return;
		int displayImageWidth = 0;
		Image image = m_imageElement.getImage();
		if (image != null) {
			int displayImageHeight;
			try {
				// scale to the cell height, then shrink if wider than the maximum width
				displayImageWidth = image.getWidth(null) * getHeight() / image.getHeight(null);
				displayImageHeight = getHeight();
				// Example: a 200×40 image in a 20-pixel cell scales to 100×20. With the cap at 50
				// it shrinks to 50×10 and is drawn at y = (20 − 10) / 2 = 5.
				if (m_maxImageWidth > 0 && displayImageWidth > m_maxImageWidth) {
					displayImageHeight = displayImageHeight * m_maxImageWidth / displayImageWidth;
					displayImageWidth = m_maxImageWidth;
				}
			} catch (ArithmeticException exception) {
				// An image of zero height causes an integer division by zero. The thumbnail then
				// takes no space and the label starts at the left edge.
				displayImageHeight = displayImageWidth = 0;
			}
			g.drawImage(image, 0, (getHeight() - displayImageHeight) / 2, displayImageWidth, displayImageHeight, null);
			if (m_flagSize > 0) {
				Color flagColor = null;
				if (m_imageElement.isPageInIndicator()) {
					// Both flags together use the combined colour; a single flag uses its own.
					flagColor = (m_imageElement.isPageOutIndicator() ? m_pageInOutFlagColor : m_pageInFlagColor);
				} else if (m_imageElement.isPageOutIndicator()) {
					flagColor = m_pageOutFlagColor;
				}
				if (flagColor != null) {
					// triangular flag at the top right corner of the image
					Polygon polygon = new Polygon();
					polygon.addPoint(displayImageWidth, 0);
					polygon.addPoint(displayImageWidth, m_flagSize);
					polygon.addPoint(displayImageWidth - m_flagSize, 0);
					g.setColor(flagColor);
					g.fillPolygon(polygon);
					// Restores the foreground colour before the label is drawn.
					g.setColor(getForeground());
				}
			}
		}
		// The baseline sits at (height + ascent) / 2 so the text is roughly centred vertically,
		// e.g. (20 + 12) / 2 = 16.
		g.drawString(m_imageElement.getLabel(), displayImageWidth, (getHeight() + g.getFontMetrics().getAscent()) / 2);
	}
}
