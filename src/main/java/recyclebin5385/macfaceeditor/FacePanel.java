package recyclebin5385.macfaceeditor;

import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Preview of one face: paints its model over the whole panel and repaints whenever the model
 * reports a change; with no model only the background shows.
 */
class FacePanel extends JPanel {
	private ImageElementListModel m_model;
	private final ListDataListener m_listDataListener = new ListDataListener() {
		public void intervalAdded(ListDataEvent e) {
			repaint();
		}
		public void intervalRemoved(ListDataEvent e) {
			repaint();
		}
		public void contentsChanged(ListDataEvent e) {
			repaint();
		}
	};
	/**
	 * Moves the listener from the old model to the new one.
	 */
	public void setModel(ImageElementListModel model) {
		if (m_model != null) m_model.removeListDataListener(m_listDataListener);
		m_model = model;
		if (m_model != null) m_model.addListDataListener(m_listDataListener);
		repaint();
	}
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (m_model != null) m_model.paint(g, 0, 0, getWidth(), getHeight());
	}
}
