/*
 * Entry point: builds the main editor window and shows it.
 */
package recyclebin5385.macfaceeditor;

public class Main {
	public static void main(String[] args) {
		new MainFrame().setVisible(true);
	}
}
