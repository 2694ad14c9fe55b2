package recyclebin5385.macfaceeditor;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * {@link FileFilter} impl.
 */
class MyFileFilter extends FileFilter {
	private final FileNameExtensionFilter m_delegate;

	/**
	 * Reads "<keyPrefix>.description" and "<keyPrefix>.extensions" from the bundle, which throws
	 * if either key is absent.
	 */
	public MyFileFilter(String keyPrefix) {
		String description = Resources.RESOURCES.getString(keyPrefix + ".description");
		String extensions = Resources.RESOURCES.getString(keyPrefix + ".extensions");
		// Splits on commas with any whitespace around them, so "png, tif" gives "png" and "tif".
		m_delegate = new FileNameExtensionFilter(description, extensions.split("\\s*,\\s*"));
	}

	@Override
	public boolean accept(File f) {
		return m_delegate.accept(f);
	}

	@Override
	public String getDescription() {
		return m_delegate.getDescription();
	}
}
