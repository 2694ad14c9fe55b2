package recyclebin5385.macfaceeditor;

/**
 * Callback notified by FacePatternModel after its properties change or it is loaded.
 */
interface FacePatternModelListener
{
	public void propertyChanged(FacePatternModelEvent e);
}
