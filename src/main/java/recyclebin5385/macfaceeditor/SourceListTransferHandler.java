/*
 * Handles drops onto an ImageElementList. Dropped files either load a property list into the
 * shared model or are read as image elements and inserted at the drop position. A drag of elements
 * from this same list is passed to the inherited moveElement to reorder them. canImport admits
 * both the file-list flavor and the list's own element flavor, so drags between components reach
 * importData and are accepted there without moving anything.
 */
package recyclebin5385.macfaceeditor;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * For drop into the source list.
 */
class SourceListTransferHandler extends ImageElementListTransferHandler {
	public SourceListTransferHandler(FacePatternModel model) {
		super(model);
	}

	@Override
	public boolean importData(TransferSupport support) {
		try {
			if (!support.isDrop()) {
				return false;
			}

			Point dropPoint = support.getDropLocation().getDropPoint();
			ImageElementList list = (ImageElementList) support.getComponent();
			ImageElementListModel listModel = list.getModel();
			// A drop index past the last element leaves dropElement null instead of failing; the
			// raw index is still the insertion point for dropped images.
			int dropIndex = locationToIndex(list, dropPoint);
			ImageElement dropElement;
			try {
				dropElement = listModel.getElementAt(dropIndex);
			} catch (IndexOutOfBoundsException e) {
				dropElement = null;
			}
			if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				@SuppressWarnings("unchecked")
				List<File> files = (List<File>) support.getTransferable().getTransferData(
						DataFlavor.javaFileListFlavor);
				File plistFile = null;
				List<ImageElement> imageElements = new ArrayList<ImageElement>();
				for (File file : files) {
					if (file.isFile()) {
						if (m_imageFileFilter.accept(file)) {
							try {
								// An image that fails to load is only logged and left out, so the
								// remaining images in the same drop are still inserted.
								imageElements.add(new ImageElement(file));
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else if (m_plistFileFilter.accept(file)) {
							plistFile = file;
						}
					}
				}
				if (plistFile != null) {
					// 設定ファイルが存在する場合、画像ファイルの読み込みは行わず、設定ファイルのみ処理する。
					try {
						m_model.load(plistFile);
						return true;
					} catch (IOException e) {
						OptionPaneUtil.error("message.openFileFailed");
						return false;
					}
				} else {
					// All loaded images are inserted together at the drop index; if the list
					// rejects them for exceeding its maximum element count, an error dialog
					// appears and the drop returns false.
					if (imageElements.size() > 0) {
						try {
							list.addElements(dropIndex, imageElements.toArray(new ImageElement[imageElements.size()]));
							return true;
						} catch (ImageElementList.MaximumElementCountException e) {
							OptionPaneUtil.error("message.tooManyFaceElements");
							return false;
						}
					}
				}
				return true;

			} else if (support.isDataFlavorSupported(ImageElementListTransferable.DATA_FLAVOR)) {

				ImageElementListTransferData transferData = (ImageElementListTransferData) support.getTransferable()
						.getTransferData(ImageElementListTransferable.DATA_FLAVOR);
				if (transferData.getList() != support.getComponent()) {
					// 他のComponentから要素がDropされた時、要素の移動は行わない。(一応無難にtrueを返す)
					return true;
				}
				// Elements dragged within this list are moved relative to the element under the
				// drop point, which is null when the drop lands beyond the last element.
				return moveElement(support, transferData, dropElement);
			}
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return true;
		} else if (support.isDataFlavorSupported(ImageElementListTransferable.DATA_FLAVOR)) {
			return true;
		} else {
			return false;
		}
	}
}
