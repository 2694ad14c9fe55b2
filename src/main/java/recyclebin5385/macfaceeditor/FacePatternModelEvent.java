/*
 * Event sent to FacePatternModelListeners whose source is always the FacePatternModel that
 * changed.
 */
package recyclebin5385.macfaceeditor;

import java.util.EventObject;

public class FacePatternModelEvent extends EventObject
{
	public FacePatternModelEvent(FacePatternModel source)
	{
		super(source);
	}
	@Override
	public FacePatternModel getSource()
	{
		return (FacePatternModel)super.getSource();
	}
}
