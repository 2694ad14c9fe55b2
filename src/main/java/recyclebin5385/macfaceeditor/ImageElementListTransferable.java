/*
 * Wraps a JList's data in a Transferable for Swing drag and drop. It offers exactly one flavor,
 * DATA_FLAVOR. getTransferData returns the data built once in the constructor and rejects any
 * other flavor with UnsupportedFlavorException.
 */
package recyclebin5385.macfaceeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JList;

class ImageElementListTransferable implements Transferable {	
	private final ImageElementListTransferData m_transferData;
	/**
	 * The representation class is this class itself, so only code that compares against this same
	 * constant will accept the data.
	 */
	public static final DataFlavor DATA_FLAVOR =
		new DataFlavor(ImageElementListTransferable.class,
			ImageElementListTransferable.class.getName());
	private static final DataFlavor[] DATA_FLAVORS = { DATA_FLAVOR };
	
	public ImageElementListTransferable(JList list) {
    	m_transferData = new ImageElementListTransferData(list);
    }
    
	public DataFlavor[] getTransferDataFlavors() {
		return DATA_FLAVORS;
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DATA_FLAVOR.equals(flavor);
	}
	
	public Object getTransferData(DataFlavor flavor)
	throws UnsupportedFlavorException, IOException {
		if (DATA_FLAVOR.equals(flavor)) {
			// The same object is returned on every call, however often a drop target asks.
			return m_transferData;
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
