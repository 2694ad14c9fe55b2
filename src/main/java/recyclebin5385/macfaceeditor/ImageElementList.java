/*
 * A JList that accepts only ImageElementListModel models and adds bulk insertion and removal with
 * an optional cap on the element count. A null model is replaced by a shared empty model, on which
 * the bulk operations do nothing.
 */
package recyclebin5385.macfaceeditor;

import java.util.Arrays;

import javax.swing.JList;
import javax.swing.ListModel;

class ImageElementList extends JList {
	@SuppressWarnings("serial")
	class MaximumElementCountException extends Exception {}
	/**
	 * One empty model shared by every list that has no model of its own.
	 */
	private static final ImageElementListModel NULL_MODEL = new ImageElementListModel();
	/**
	 * Zero or less means no limit.
	 */
	private int m_maximumElementCount;
	public int getMaximumElementCount() {
		return m_maximumElementCount;
	}
	public void setMaximumElementCount(int maximumElementCount) {
		m_maximumElementCount = maximumElementCount;
	}
	public ImageElementList(ImageElementListModel listModel) {
		super(listModel == null ? NULL_MODEL : listModel);
	}
	@Override
	public void setModel(ListModel model) {
		if (model == null) {
			super.setModel(NULL_MODEL);
			return;
		}
		if (!(model instanceof ImageElementListModel)) {
			throw new IllegalArgumentException();
		}
		super.setModel(model);
	}
	@Override
	public ImageElementListModel getModel() {
		return (ImageElementListModel) super.getModel();
	}
	public void addElements(int index, ImageElement[] elements) throws MaximumElementCountException {
		ImageElementListModel model = getModel();
		if (model == NULL_MODEL) return;
		int count = model.getSize();
		for (ImageElement element: elements) if (!model.contains(element)) count++;
		// The limit is checked before anything is inserted, so an overflowing call adds nothing.
		// With 3 elements, a cap of 4 and 2 new ones, 5 > 4 throws.
		if (m_maximumElementCount > 0 && count > m_maximumElementCount) {
			throw new MaximumElementCountException();
		}
		int[] addedIndexes = new int[elements.length];
		int addedCount = 0;
		for (ImageElement element: elements) {
			if (!model.contains(element)) {
				// Elements already in the model are skipped. The rest go in consecutively from
				// index and end up selected.
				model.add(index, element);
				addedIndexes[addedCount++] = index;
				index++;
			}
		}
		setSelectedIndices(Arrays.copyOf(addedIndexes, addedCount));
	}
	public void removeElements(ImageElement[] elements) {
		ImageElementListModel model = getModel();
		if (model == NULL_MODEL) return;
		for (ImageElement element: elements) model.remove(element);
	}
}
