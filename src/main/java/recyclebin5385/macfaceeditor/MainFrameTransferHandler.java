/*
 * Lets a property-list file be dropped onto the main frame. canImport accepts any file-list
 * transfer. importData then picks a file that passes the inherited plist filter and hands it to
 * the shared FacePatternModel to load, showing an error dialog if loading fails.
 */
package recyclebin5385.macfaceeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * For drop into Main Frame.
 */
class MainFrameTransferHandler extends AbstractTransferHandler {
	public MainFrameTransferHandler(FacePatternModel model) {
		super(model);
	}

	@Override
	public boolean importData(TransferSupport support) {
		try {
			if (support.isDrop() && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

				@SuppressWarnings("unchecked")
				List<File> files = (List<File>) support.getTransferable().getTransferData(
						DataFlavor.javaFileListFlavor);
				// When several dropped files pass the filter, the last one in list order wins;
				// directories are skipped because only isFile entries are tested.
				File plistFile = null;
				for (File file : files) {
					if (file.isFile()) {
						if (m_plistFileFilter.accept(file)) {
							plistFile = file;
						}
					}
				}
				if (plistFile != null) {
					try {
						m_model.load(plistFile);
						return true;
					} catch (IOException e) {
						OptionPaneUtil.error("message.openFileFailed");
						return false;
					}
				}
				// A file-list drop with no matching file is still reported as handled, so only
				// non-drop transfers, unreadable transfer data or a failed load return false.
				return true;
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
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.COPY_OR_MOVE;
	}
}
