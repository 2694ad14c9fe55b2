/*
 * Holds two application-wide resources that are loaded once when the class initialises: the
 * message bundle named after this class's fully qualified name, and the jar manifest, which is
 * left null when reading it throws IOException.
 */
package recyclebin5385.macfaceeditor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.jar.Manifest;

/**
 * The application resources.
 */
abstract class Resources {

	public static final ResourceBundle RESOURCES = ResourceBundle.getBundle(Resources.class.getName());

	public static final Manifest MANIFEST;
	static {
		Manifest mf;
		try {
			InputStream is = Resources.class.getResourceAsStream("/META-INF/MANIFEST.MF");
			mf = new Manifest(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			mf = null;
		}
		MANIFEST = mf;
	}
}
