package recyclebin5385.macfaceeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;

/**
 * The main window as Main builds it, disposed after each test, the parts of it that tests reach,
 * and the means to answer its dialogs, make drops and write image files.
 */
class Editor extends ExternalResource {
	final MainFrame m_frame = new MainFrame();
	final FacePatternModel m_model = all(m_frame, FacePatternModelPanel.class).get(0).getFacePatternModel();
	final JTable m_faceTable = all(m_frame, JTable.class).get(0);
	final ImageElementList m_sourceList = all(m_frame, ImageElementList.class).get(0);
	final ImageElementList m_faceList = all(m_frame, ImageElementList.class).get(1);
	final FacePanel m_facePanel = all(m_frame, FacePanel.class).get(0);

	@Override
	protected void after() {
		m_frame.dispose();
	}

	ImageElementListModel face(int row, int column) {
		return (ImageElementListModel) m_model.getFaceTableModel().getValueAt(row, column);
	}

	/**
	 * Everything a pattern holds, as text: texts, parts, and each face by part indexes.
	 */
	static String describe(FacePatternModel model) {
		StringBuilder text = new StringBuilder(model.getTitle() + "|" + model.getAuthor() + "|"
				+ model.getVersion() + "|" + model.getWebsite());
		ImageElementListModel parts = model.getSourceListModel();
		for (ImageElement part : parts) {
			text.append("\n" + part.getFile().getAbsolutePath() + " " + part.getLabel() + " " + part.getOffsetX()
					+ "," + part.getOffsetY() + " in=" + part.isPageInIndicator() + " out=" + part.isPageOutIndicator());
		}
		ImageElementListModel[] faces = model.getFaceTableModel().getFaceModels();
		for (int i = 0; i < faces.length; i++) {
			text.append("\nface " + i + (faces[i].isTitlePattern() ? " title:" : ":"));
			for (ImageElement part : faces[i]) text.append(" " + parts.indexOf(part));
		}
		return text.toString();
	}

	static List<ImageElement> elements(ImageElementListModel model) {
		List<ImageElement> elements = new ArrayList<>();
		model.forEach(elements::add);
		return elements;
	}

	static void doubleClick(Component component) {
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false,
				MouseEvent.BUTTON1));
	}

	/**
	 * What component paints at its present size.
	 */
	static BufferedImage painted(Component component) {
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = image.getGraphics();
		component.paint(graphics);
		graphics.dispose();
		return image;
	}

	/**
	 * Adds one part a colour, each a 16 x 16 PNG written into dir.
	 */
	List<ImageElement> addParts(File dir, int... colours) throws IOException {
		List<ImageElement> parts = new ArrayList<>();
		for (int colour : colours) {
			ImageElement part = new ImageElement(png(dir, Integer.toHexString(colour) + ".png", colour));
			m_model.getSourceListModel().add(part);
			parts.add(part);
		}
		return parts;
	}

	/**
	 * A whole pattern: texts, a red part a (page-in, offset 1, 2) and a blue part b (page-out),
	 * face (0, 0) = [b, a], face (2, 10) = [a] as the title pattern.
	 */
	List<ImageElement> fillPattern(File imageDir) throws IOException {
		m_model.setTitle("T");
		m_model.setAuthor("A");
		m_model.setVersion("V");
		m_model.setWebsite("W");
		List<ImageElement> parts = addParts(imageDir, 0xffff0000, 0xff0000ff);
		parts.get(0).setOffsetX(1);
		parts.get(0).setOffsetY(2);
		parts.get(0).setPageInIndicator(true);
		parts.get(1).setPageOutIndicator(true);
		face(0, 0).add(parts.get(1));
		face(0, 0).add(parts.get(0));
		face(2, 10).add(parts.get(0));
		face(2, 10).setTitlePattern(true);
		return parts;
	}

	static File png(File dir, String name, int argb) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, argb);
		File file = new File(dir, name);
		ImageIO.write(image, "png", file);
		return file;
	}

	static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(all((Container) component, type));
		}
		return found;
	}

	/**
	 * Runs action while another thread answers each dialog it opens, in order: an
	 * option such as JOptionPane.YES_OPTION for a message or question, a File or File[] to
	 * approve a file chooser, null to cancel it. A dialog with no answer left is closed all the
	 * same, so no test waits on a window that nobody closes. Returns what the dialogs showed: each
	 * message, or "chooser".
	 */
	static List<String> answer(Runnable action, Object... answers) throws InterruptedException {
		List<String> shown = Collections.synchronizedList(new ArrayList<>());
		AtomicBoolean done = new AtomicBoolean();
		Thread answerer = new Thread(() -> {
			List<Window> answered = new ArrayList<>();
			while (!done.get()) {
				for (Window window : Window.getWindows()) {
					if (!(window instanceof JDialog) || !window.isShowing() || answered.contains(window)) continue;
					Object reply = (answered.size() < answers.length) ? answers[answered.size()] : null;
					answered.add(window);
					try {
						SwingUtilities.invokeAndWait(() -> reply((JDialog) window, reply, shown));
					} catch (Exception ex) {
						throw new IllegalStateException(ex);
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex) {
					return;
				}
			}
		});
		answerer.start();
		try {
			// On the event thread, as a menu runs it, so that each reply comes while its dialog waits.
			SwingUtilities.invokeAndWait(action);
		} catch (InvocationTargetException ex) {
			throw new AssertionError(ex.getCause());
		} finally {
			done.set(true);
			answerer.join();
		}
		return shown;
	}

	private static void reply(JDialog dialog, Object reply, List<String> shown) {
		List<JOptionPane> panes = all(dialog.getContentPane(), JOptionPane.class);
		if (!panes.isEmpty()) {
			shown.add(String.valueOf(panes.get(0).getMessage()));
			panes.get(0).setValue(reply instanceof Integer ? reply : JOptionPane.CLOSED_OPTION);
			return;
		}
		JFileChooser chooser = all(dialog.getContentPane(), JFileChooser.class).get(0);
		shown.add("chooser");
		if (reply instanceof File[]) {
			chooser.setSelectedFiles((File[]) reply);
		} else if (reply instanceof File) {
			chooser.setSelectedFile((File) reply);
		}
		if (reply == null) {
			chooser.cancelSelection();
		} else {
			chooser.approveSelection();
		}
	}

	static String text(String key) {
		return Resources.RESOURCES.getString(key);
	}

	/**
	 * Drops data at a point of target through the drop target that its transfer handler set up,
	 * as a mouse drop does; returns whether the drop was taken.
	 */
	static boolean drop(Component target, Point at, Transferable data) {
		DropTarget dropTarget = target.getDropTarget();
		dropTarget.dragEnter(new DropTargetDragEvent(dropTarget.getDropTargetContext(), at, DnDConstants.ACTION_MOVE,
				DnDConstants.ACTION_COPY_OR_MOVE) {
			@Override
			public DataFlavor[] getCurrentDataFlavors() {
				return data.getTransferDataFlavors();
			}
			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return data.isDataFlavorSupported(flavor);
			}
		});
		boolean[] success = { false };
		dropTarget.drop(new DropTargetDropEvent(dropTarget.getDropTargetContext(), at, DnDConstants.ACTION_MOVE,
				DnDConstants.ACTION_COPY_OR_MOVE) {
			@Override
			public Transferable getTransferable() {
				return data;
			}
			@Override
			public DataFlavor[] getCurrentDataFlavors() {
				return data.getTransferDataFlavors();
			}
			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return data.isDataFlavorSupported(flavor);
			}
			@Override
			public void acceptDrop(int dropAction) {}
			@Override
			public void rejectDrop() {}
			@Override
			public void dropComplete(boolean complete) {
				success[0] = complete;
			}
		});
		return success[0];
	}

	static Transferable files(File... files) {
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(files);
			}
		};
	}
}
