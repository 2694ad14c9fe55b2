/*
 * Shows modal Swing dialogs with no parent component, looking up every message and title text in
 * Resources.RESOURCES by key, so callers pass property keys rather than display text.
 */
package recyclebin5385.macfaceeditor;

import java.text.MessageFormat;
import java.util.jar.Attributes;

import javax.swing.JOptionPane;

/**
 * Util for option pane.
 */
abstract class OptionPaneUtil {
	public static void info(String contentPropKey, String titlePropKey) {
		JOptionPane.showMessageDialog(null, Resources.RESOURCES.getString(contentPropKey), Resources.RESOURCES
				.getString(titlePropKey), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Returns true only for the Yes button; choosing No or closing the dialog gives false.
	 */
	public static boolean question(String contentPropKey) {
		if (JOptionPane.showConfirmDialog(null, Resources.RESOURCES.getString(contentPropKey), Resources.RESOURCES
				.getString("title.question"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	public static void error(String contentPropKey) {
		JOptionPane.showMessageDialog(null, Resources.RESOURCES.getString(contentPropKey), Resources.RESOURCES
				.getString("title.error"), JOptionPane.ERROR_MESSAGE);
	}

	public static void about() {
		String template = Resources.RESOURCES.getString("message.about");
		JOptionPane.showMessageDialog(null, MessageFormat.format(template, Resources.MANIFEST.getMainAttributes()
				.getValue(Attributes.Name.SPECIFICATION_TITLE), Resources.MANIFEST.getMainAttributes().getValue(
				Attributes.Name.SPECIFICATION_VERSION), Resources.MANIFEST.getMainAttributes().getValue("Copyright")),
				Resources.RESOURCES.getString("title.about"), JOptionPane.INFORMATION_MESSAGE);
	}
}
