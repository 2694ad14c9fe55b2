/*
 * Callback pair for property changes and image loads on an element.
 */
package recyclebin5385.macfaceeditor;

interface ImageElementListener {
	void propertyChanged(ImageElementEvent e);
	void imageLoaded(ImageElementEvent e);
}
