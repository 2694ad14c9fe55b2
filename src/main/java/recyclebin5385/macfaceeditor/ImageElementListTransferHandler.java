package recyclebin5385.macfaceeditor;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

abstract class ImageElementListTransferHandler extends AbstractTransferHandler {
	protected ImageElementListTransferHandler(FacePatternModel model) {
		super(model);
	}
	@Override
	protected Transferable createTransferable(JComponent c) {
		return new ImageElementListTransferable((JList) c);
	}
	/**
	 * Returns the insertion index for a drop location: before the cell if in its upper half,
	 * after it otherwise, or the end of the list if no cell is hit.
	 */
	protected int locationToIndex(JList list, Point location) {
		int index = list.locationToIndex(location);
		if (index < 0) {
			// With no model, a miss returns 0.
			return (list.getModel() == null ? 0 : list.getModel().getSize());
		} else {
			Rectangle cellBounds = list.getCellBounds(index, index);
			// Example: a cell at y 20 to 40 has centre 30; a drop at y 25 inserts before it and
			// one at y 35 after it.
			return (location.y < cellBounds.getCenterY() ? index : index + 1);
		}
	}
	/**
	 * Refuses the drop when the target is one of the dragged elements; otherwise it moves the
	 * elements in front of the target and selects their new rows.
	 */
	protected boolean moveElement(TransferHandler.TransferSupport support, ImageElementListTransferData transferData, ImageElement dropElement) {
		ImageElementList list = (ImageElementList) support.getComponent();
		ImageElementListModel model = list.getModel();
		for (ImageElement element: transferData.getSelectedValues()) if (element == dropElement) return false;
		list.setSelectedIndices(model.move(transferData.getSelectedValues(), dropElement));
		return true;
	}
	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.COPY_OR_MOVE;
	}
}
