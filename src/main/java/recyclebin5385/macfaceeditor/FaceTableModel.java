/*
 * Exposes a fixed 3-by-11 grid of ImageElementListModel cells as a table model, with one list
 * model per cell, created once and kept for the table's life.
 */
package recyclebin5385.macfaceeditor;

import javax.swing.table.AbstractTableModel;

class FaceTableModel extends AbstractTableModel {
	private final ImageElementListModel[] m_faceModels;

	public FaceTableModel() {
		// Cells are stored row-major in a flat array of 3 × 11 = 33 models.
		m_faceModels = new ImageElementListModel[getRowCount() * getColumnCount()];
		for (int i = 0; i < m_faceModels.length; i++) {
			m_faceModels[i] = new ImageElementListModel();
		}
	}
	public ImageElementListModel[] getFaceModels() {
		return m_faceModels;
	}
	@Override
	public int getRowCount() {
		return 3;
	}
	@Override
	public int getColumnCount() {
		return 11;
	}
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex >= getRowCount()) {
			throw new IndexOutOfBoundsException(Integer.toString(rowIndex));
		} else if (columnIndex < 0 || columnIndex >= getColumnCount()) {
			throw new IndexOutOfBoundsException(Integer.toString(columnIndex));
		}
		// Row-major index: row 2, column 4 gives 2 × 11 + 4 = 26.
		return m_faceModels[rowIndex * getColumnCount() + columnIndex];
	}
}
