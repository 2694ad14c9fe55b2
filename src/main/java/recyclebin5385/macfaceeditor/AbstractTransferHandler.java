/*
 * Shared base for the editor's drag-and-drop handlers, holding the face pattern model and two file
 * filters for subclasses to use.
 */
package recyclebin5385.macfaceeditor;

import javax.swing.TransferHandler;

abstract class AbstractTransferHandler extends TransferHandler
{
	protected final MyFileFilter m_plistFileFilter = new MyFileFilter("fileFilter.plist");
	protected final MyFileFilter m_imageFileFilter = new MyFileFilter("fileFilter.image");
	protected final FacePatternModel m_model;

	protected AbstractTransferHandler(FacePatternModel model)
	{
		m_model = model;
	}
}
