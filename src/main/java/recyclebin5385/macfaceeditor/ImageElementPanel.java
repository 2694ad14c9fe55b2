/*
 * Edits one ImageElement in four rows: file path, label, X offset and Y offset. Edits in the
 * fields and spinners are pushed into the bound element through listeners. The element's
 * propertyChanged callbacks pull its values back in through update(). setImageElement moves the
 * listener registration from the old element to the new one, refreshes every control, and enables
 * the controls only when an element is bound. Every edit listener returns early while no element
 * is bound, so update() can reset the controls on null without writing anywhere.
 */
package recyclebin5385.macfaceeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class ImageElementPanel extends Box implements ImageElementListener {
	private static final int MIN_OFFSET = -1000;
	private static final int MAX_OFFSET = 1000;
	private final JTextField m_fileField = new JTextField();
	private final JTextField m_labelField = new JTextField();
	/**
	 * Both offset spinners start at 0 and step by 1 within MIN_OFFSET..MAX_OFFSET, built from int
	 * values so getValue() yields an Integer.
	 */
	private final SpinnerNumberModel m_offsetXSpinnerModel = new SpinnerNumberModel(0, MIN_OFFSET, MAX_OFFSET, 1);
	private final SpinnerNumberModel m_offsetYSpinnerModel = new SpinnerNumberModel(0, MIN_OFFSET, MAX_OFFSET, 1);
	/**
	 * The element being edited, or null; null leaves every control disabled and every edit
	 * listener inert.
	 */
	private ImageElement m_imageElement;
	
	public ImageElementPanel() {
		super(BoxLayout.Y_AXIS);
		
		Box filePane = Box.createHorizontalBox();
		add(filePane);
		filePane.add(new JLabel(Resources.RESOURCES.getString("field.imageFile")));
		filePane.add(Box.createGlue());
		filePane.add(m_fileField);
		JButton selectFileButton = new JButton(Resources.RESOURCES.getString("button.select"));
		filePane.add(selectFileButton);

		Box labelPane = Box.createHorizontalBox();
		add(labelPane);
		labelPane.add(new JLabel(Resources.RESOURCES.getString("field.label")));
		labelPane.add(Box.createGlue());
		labelPane.add(m_labelField);
		
		Box offsetXPane = Box.createHorizontalBox();
		add(offsetXPane);
		offsetXPane.add(new JLabel(Resources.RESOURCES.getString("field.offsetX")));
		offsetXPane.add(Box.createGlue());
		offsetXPane.add(new JSpinner(m_offsetXSpinnerModel));
		
		Box offsetYPane = Box.createHorizontalBox();
		add(offsetYPane);
		offsetYPane.add(new JLabel(Resources.RESOURCES.getString("field.offsetY")));
		offsetYPane.add(Box.createGlue());
		offsetYPane.add(new JSpinner(m_offsetYSpinnerModel));
		
		add(Box.createGlue());
		
		// Controls stay disabled until setImageElement receives a non-null element.
		setEnabled(false);
		
		m_fileField.getDocument().addDocumentListener(new DocumentListener() {
			// Runs on insert, remove and attribute changes alike and rereads the whole text, so
			// each keystroke sets a new file on the element and tries to load it.
			private void update(DocumentEvent e) {
				if (m_imageElement == null) return;
				try {
					String text = e.getDocument().getText(0, e.getDocument().getLength());
					File file = new File(text);
					m_imageElement.setFile(file);
					try { m_imageElement.load(); } catch (IOException ex) {}
				} catch (BadLocationException ex) {
					ex.printStackTrace();
				}
			}

			public void removeUpdate(DocumentEvent e) { update(e); }
			public void insertUpdate(DocumentEvent e) { update(e); }
			public void changedUpdate(DocumentEvent e) { update(e); }
		});
		m_labelField.getDocument().addDocumentListener(new DocumentListener() {
			private void update(DocumentEvent e) {
				if (m_imageElement == null) return;
				try {
					m_imageElement.setLabel(e.getDocument().getText(0, e.getDocument().getLength()));
				} catch (BadLocationException ex) {
					ex.printStackTrace();
				}
			}

			public void removeUpdate(DocumentEvent e) { update(e); }
			public void insertUpdate(DocumentEvent e) { update(e); }
			public void changedUpdate(DocumentEvent e) { update(e); }
		});
		m_offsetXSpinnerModel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (m_imageElement == null) return;
				// The cast holds because the model was built from int values.
				m_imageElement.setOffsetX((Integer)m_offsetXSpinnerModel.getValue());
			}
		});
		m_offsetYSpinnerModel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (m_imageElement == null) return;
				m_imageElement.setOffsetY((Integer)m_offsetYSpinnerModel.getValue());
			}
		});
		selectFileButton.addActionListener(new ActionListener() {
			// One chooser is created per panel and reused on every click.
			private final JFileChooser m_imageElementFileChooser = new JFileChooser();
			{
				m_imageElementFileChooser.addChoosableFileFilter(new MyFileFilter("fileFilter.image"));
			}
			
			public void actionPerformed(ActionEvent e) {
				// The typed path is preselected; the chosen absolute path goes into the field,
				// whose document listener then sets the file and loads it.
				m_imageElementFileChooser.setSelectedFile(new File(m_fileField.getText()));
				if (m_imageElementFileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
				m_fileField.setText(m_imageElementFileChooser.getSelectedFile().getAbsolutePath());
			}
		});
	}
	
	public ImageElement getImageElement() { return m_imageElement; }
	/**
	 * Enables or disables the fields, spinners and button of every row along with the panel.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Each top-level child is cast to Container, which holds for the four row boxes and the
		// trailing glue, both Box types.
		for (Component pane : getComponents()) for (Component component : ((Container) pane).getComponents()) component.setEnabled(enabled);
	}
	/**
	 * With null, the controls are cleared to empty text and zero offsets and then disabled.
	 */
	public void setImageElement(ImageElement imageElement) {
		if (m_imageElement != null) m_imageElement.removeImageElementListener(this);
		m_imageElement = imageElement;
		if (m_imageElement != null) m_imageElement.addImageElementListener(this);
		// Runs after m_imageElement is reassigned, so any field this writes is fed back into the
		// new element by the edit listeners.
		update();
		setEnabled(m_imageElement != null);
	}
	private void update() {
		File file = (m_imageElement == null) ? new File("") : m_imageElement.getFile();
		File currentFile = new File(m_fileField.getText());
		// A field is rewritten only when it differs, because every write fires the edit listeners,
		// which write back into the element and trigger further propertyChanged calls.
		if (!ObjectUtil.nullableEquals(file, currentFile)) {
			// An empty path is shown as an empty field, since getAbsolutePath would resolve it to
			// the working directory.
			m_fileField.setText(file.getPath().isEmpty() ? "" : file.getAbsolutePath());
		}
		
		String label = (m_imageElement == null) ? "" : m_imageElement.getLabel();
		if (!(m_labelField.getText().equals(label))) {
			m_labelField.setText(label);
		}
		
		int offsetX = (m_imageElement == null) ? 0 : m_imageElement.getOffsetX();
		// getValue() returns an Integer, so equals with the autoboxed offset compares numeric
		// values.
		if (!(m_offsetXSpinnerModel.getValue().equals(offsetX))) {
			m_offsetXSpinnerModel.setValue(offsetX);
		}
		
		int offsetY = (m_imageElement == null) ? 0 : m_imageElement.getOffsetY();
		if (!(m_offsetYSpinnerModel.getValue().equals(offsetY))) {
			m_offsetYSpinnerModel.setValue(offsetY);
		}
	}
	
	/**
	 * Any property change on the bound element refreshes all four controls.
	 */
	public void propertyChanged(ImageElementEvent event) {
		update();
	}
	
	/**
	 * A finished image load changes none of the values shown here.
	 */
	public void imageLoaded(ImageElementEvent event) {}
}
