/*
 * Exercises the palette and face list transfer handlers by building their transferables directly
 * and passing them to Editor.drop. Editor.drop goes through each component's drop target as a
 * mouse drop would. No real drag runs, so exportDone is called by hand afterwards; it is what
 * takes moved parts out of the face they came from.
 */
package recyclebin5385.macfaceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dragging parts into, within and out of a face, and dropping a pattern file or images.
 */
public class TransferHandlerTest {
	/**
	 * This point is near the top of a list, so each drop lands at index 0.
	 */
	private static final Point TOP = new Point(1, 1);
	@Rule
	public final TemporaryFolder m_folder = new TemporaryFolder();
	@Rule
	public final Editor m_editor = new Editor();

	@Test
	public void partsDragIntoAFaceMoveWithinItAndDragOutOfIt() throws Exception {
		List<ImageElement> parts = m_editor.addParts(m_folder.getRoot(), 0xffff0000, 0xff00ff00, 0xff0000ff);
		m_editor.m_faceTable.changeSelection(0, 0, false, false);
		ImageElementListTransferHandler paletteHandler =
				(ImageElementListTransferHandler) m_editor.m_sourceList.getTransferHandler();
		m_editor.m_sourceList.setSelectedIndices(new int[] { 0, 1 });
		// A drop from the palette copies parts into the face at the top. The second drop puts part
		// 2 before 0 and 1, and the palette keeps all three.
		assertTrue(Editor.drop(m_editor.m_faceList, TOP, paletteHandler.createTransferable(m_editor.m_sourceList)));
		m_editor.m_sourceList.setSelectedIndex(2);
		assertTrue(Editor.drop(m_editor.m_faceList, TOP, paletteHandler.createTransferable(m_editor.m_sourceList)));
		assertEquals(Arrays.asList(parts.get(2), parts.get(0), parts.get(1)), Editor.elements(m_editor.face(0, 0)));
		assertEquals(parts, Editor.elements(m_editor.m_model.getSourceListModel()));

		FaceElementListTransferHandler faceHandler =
				(FaceElementListTransferHandler) m_editor.m_faceList.getTransferHandler();
		m_editor.m_faceList.setSelectedIndex(2);
		Transferable moved = faceHandler.createTransferable(m_editor.m_faceList);
		// Face [2, 0, 1] with part 1 dropped at the top becomes [1, 2, 0, 1]. exportDone with MOVE
		// then removes the original, now at index 3, which leaves [1, 2, 0].
		assertTrue(Editor.drop(m_editor.m_faceList, TOP, moved));
		faceHandler.exportDone(m_editor.m_faceList, moved, TransferHandler.MOVE);
		assertEquals(Arrays.asList(parts.get(1), parts.get(2), parts.get(0)), Editor.elements(m_editor.face(0, 0)));

		m_editor.m_faceList.setSelectedIndex(0);
		Transferable out = faceHandler.createTransferable(m_editor.m_faceList);
		// A face part dropped on the palette adds nothing there, but the MOVE in exportDone still
		// takes it out of the face.
		Editor.drop(m_editor.m_sourceList, TOP, out);
		faceHandler.exportDone(m_editor.m_faceList, out, TransferHandler.MOVE);
		assertEquals(Arrays.asList(parts.get(2), parts.get(0)), Editor.elements(m_editor.face(0, 0)));
		assertEquals(parts, Editor.elements(m_editor.m_model.getSourceListModel()));

		// a drag that is cancelled, or whose drop is refused, ends with NONE and keeps the parts
		m_editor.m_faceList.setSelectedIndex(0);
		faceHandler.exportDone(m_editor.m_faceList, faceHandler.createTransferable(m_editor.m_faceList), TransferHandler.NONE);
		assertEquals(Arrays.asList(parts.get(2), parts.get(0)), Editor.elements(m_editor.face(0, 0)));
	}

	@Test
	public void droppedImagesJoinThePaletteAndADroppedPatternOpens() throws Exception {
		File png = Editor.png(m_folder.getRoot(), "a.png", 0xffff0000);
		File tiff = new File(m_folder.getRoot(), "b.tif");
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "tiff", tiff);
		// Image files dropped on the palette add one part per file, in order.
		assertTrue(Editor.drop(m_editor.m_sourceList, TOP, Editor.files(png, tiff)));
		ImageElementListModel palette = m_editor.m_model.getSourceListModel();
		assertEquals(Arrays.asList(png, tiff), Arrays.asList(palette.getElementAt(0).getFile(),
				palette.getElementAt(1).getFile()));

		palette.getElementAt(0).setPageInIndicator(true);
		palette.getElementAt(1).setPageOutIndicator(true);
		File plist = new File(m_folder.getRoot(), "p.plist");
		m_editor.m_model.save(plist);
		m_editor.m_model.clear();
		// A plist dropped on the frame opens as a pattern and brings back both parts.
		assertTrue(Editor.drop(m_editor.m_frame, TOP, Editor.files(plist)));
		assertEquals(2, palette.getSize());

		File bad = m_folder.newFile("bad.plist");
		Files.write(bad.toPath(), "<plist/>".getBytes("UTF-8"));
		// A bad pattern file dropped on the palette is refused: the drop reports false, the error
		// is shown once, and the pattern ends up empty. The drop runs inside answer because the
		// error dialog blocks.
		assertEquals(Arrays.asList(Editor.text("message.openFileFailed")), Editor.answer(
				() -> assertFalse(Editor.drop(m_editor.m_sourceList, TOP, Editor.files(bad))), JOptionPane.OK_OPTION));
		assertEquals(0, palette.getSize());
	}
}
