/*
 * Only a double click whose source is an ImageElementList gets through; other clicks and sources
 * are ignored, and subclasses decide what the double click does.
 */
package recyclebin5385.macfaceeditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

/**
 * Hands the selected values of the double-clicked ImageElementList to mouseDoubleClicked.
 */
abstract class ImageElementListMouseListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2 || !(e.getSource() instanceof ImageElementList)) return;
		Object[] selectedValues = ((ImageElementList) e.getSource()).getSelectedValues();
		// getSelectedValues gives Object[], so copyOf retypes it as ImageElement[].
		mouseDoubleClicked(Arrays.copyOf(selectedValues, selectedValues.length, ImageElement[].class));
	}
	protected abstract void mouseDoubleClicked(ImageElement[] selectedValues);
}
