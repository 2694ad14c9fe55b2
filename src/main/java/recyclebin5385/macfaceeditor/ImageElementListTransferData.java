/*
 * Captures a drag source list together with a snapshot of its selection taken when the transfer
 * starts.
 */
package recyclebin5385.macfaceeditor;

import java.util.Arrays;

import javax.swing.JList;

class ImageElementListTransferData {
	private final JList m_list;
	private final ImageElement[] m_selectedValues;
	
	public ImageElementListTransferData(JList list) {
		m_list = list;
		// Copying into an ImageElement[] requires every selected value to be an ImageElement.
		m_selectedValues = Arrays.copyOf(
			m_list.getSelectedValues(), m_list.getSelectedValues().length, ImageElement[].class);
	}
	public JList getList() {
		return m_list;
	}
	public ImageElement[] getSelectedValues() {
		return m_selectedValues;
	}
}
