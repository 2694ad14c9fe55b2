/*
 * Event carrying the ImageElement that changed, with getSource narrowed to that type.
 */
package recyclebin5385.macfaceeditor;

import java.util.EventObject;

public class ImageElementEvent extends EventObject {
	public ImageElementEvent(ImageElement source) {
		super(source);
	}
	@Override
	public ImageElement getSource() {
		return (ImageElement) super.getSource();
	}
}
