/*
 * Handles drag-and-drop of image elements between ImageElementList components. A drop on the same
 * list is passed to moveElement. A drop from another list inserts the dragged values at the drop
 * index, and exportDone then removes them from the source list, so the transfer acts as a move.
 * m_moveToSelfFlag links these steps: createTransferable clears it when a drag starts, importData
 * sets it for a drop on the source list itself, and exportDone reads it to skip removal.
 */
package recyclebin5385.macfaceeditor;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

class FaceElementListTransferHandler extends ImageElementListTransferHandler
{
	/**
	 * Only a drop back onto the source list sets this; it is read in exportDone on the same
	 * handler after the drop.
	 */
	private boolean m_moveToSelfFlag;

	public FaceElementListTransferHandler(FacePatternModel model)
	{
		super(model);
	}

	@Override
	public boolean importData(TransferSupport support)
	{
		try
		{
			if(!support.isDrop())
			{
				return false;
			}
			Point dropPoint = support.getDropLocation().getDropPoint();
			ImageElementList list = (ImageElementList)support.getComponent();
			ImageElementListModel model = list.getModel();
			// Dropping below the last item gives an index past the end, so getElementAt throws and
			// dropElement becomes null.
			int dropIndex = locationToIndex(list, dropPoint);
			ImageElement dropElement;
			try
			{
				dropElement = model.getElementAt(dropIndex);
			}
			catch (IndexOutOfBoundsException ex)
			{
				dropElement = null;
			}

			if(support.isDataFlavorSupported(ImageElementListTransferable.DATA_FLAVOR))
			{
				ImageElementListTransferData transferData = (ImageElementListTransferData)support.getTransferable().getTransferData(ImageElementListTransferable.DATA_FLAVOR);
				// The lists are compared by identity, so only the very same component counts as a
				// move within one list.
				if(transferData.getList() == support.getComponent())
				{
					m_moveToSelfFlag = true;
					// 操作対象はjlistから自分へのDrag&Drop。
					return moveElement(support, transferData, dropElement);
				}
				else
				{
					// 操作対象はjlistから他のjlistへのDrag&Drop。
					// 選択された要素を自分のjlistに加える。
					try
					{
						// If the target list would exceed its element limit, an error message is
						// shown and the drop is refused, so the source keeps its elements.
						list.addElements(dropIndex, transferData.getSelectedValues());
						return true;
					}
					catch(ImageElementList.MaximumElementCountException ex)
					{
						OptionPaneUtil.error("message.tooManyFaceElements");
						return false;
					}
				}
			}
			// Any other flavour is refused, matching canImport.
			return false;
		}
		catch(UnsupportedFlavorException ex)
		{
			ex.printStackTrace();
			return false;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action)
	{
		try
		{
			if(data == null)
			{
				return;
			}
			if(data.isDataFlavorSupported(ImageElementListTransferable.DATA_FLAVOR))
			{
				// For a move between lists the elements were already added to the target, so they
				// are removed here from the source list; a refused drop or a cancelled drag ends
				// with NONE and keeps them.
				if(!m_moveToSelfFlag && action == TransferHandler.MOVE)
				{
					// 自分のコンポーネントのリストから選択された要素を削除する。
					ImageElementList list = (ImageElementList)source;
					ImageElementListTransferData transferData = (ImageElementListTransferData)data.getTransferData(ImageElementListTransferable.DATA_FLAVOR);
					list.removeElements(transferData.getSelectedValues());
				}
			}
		}
		catch(UnsupportedFlavorException ex)
		{
			ex.printStackTrace();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}
	@Override
	public boolean canImport(TransferSupport support)
	{
		return support.isDataFlavorSupported(ImageElementListTransferable.DATA_FLAVOR);
	}
	@Override
	public int getSourceActions(JComponent c)
	{
		// Only MOVE is offered, because exportDone treats a completed drag as removal from the
		// source unless it was a move within one list.
		return TransferHandler.MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c)
	{
		// Cleared for each new drag so a flag left over from an earlier move within the list does
		// not stop removal in exportDone.
		m_moveToSelfFlag = false;
		return super.createTransferable(c);
	}
}
