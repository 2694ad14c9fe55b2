/*
 * Shows a face pattern's title, author, version and website in four labelled text fields and keeps
 * them in step with a FacePatternModel in both directions. Typing in a field goes through one
 * shared document listener to the matching model setter. Model property events come back through
 * propertyChanged and rewrite the fields. setFacePatternModel moves the panel's listener
 * registration from the old model to the new one and refreshes the fields. With no model, the
 * fields show empty text and edits are dropped.
 */
package recyclebin5385.macfaceeditor;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FacePatternModelPanel extends Box implements FacePatternModelListener {
	private final JTextField
		m_titleField = new JTextField(),
		m_authorField = new JTextField(),
		m_versionField = new JTextField(),
		m_websiteField = new JTextField();
	/**
	 * The model being edited, or null. Both the document listener and update read it, so replacing
	 * it must go through setFacePatternModel.
	 */
	private FacePatternModel m_facePatternModel;

	public FacePatternModelPanel() {
		super(BoxLayout.Y_AXIS);
		Box titlePane = Box.createHorizontalBox();
		add(titlePane);
		titlePane.add(new JLabel(Resources.RESOURCES.getString("field.title")));
		titlePane.add(Box.createGlue());
		titlePane.add(m_titleField);
		Box authorPane = Box.createHorizontalBox();
		add(authorPane);
		authorPane.add(new JLabel(Resources.RESOURCES.getString("field.author")));
		authorPane.add(Box.createGlue());
		authorPane.add(m_authorField);
		Box versionPane = Box.createHorizontalBox();
		add(versionPane);
		versionPane.add(new JLabel(Resources.RESOURCES.getString("field.version")));
		versionPane.add(Box.createGlue());
		versionPane.add(m_versionField);
		Box websitePane = Box.createHorizontalBox();
		add(websitePane);
		websitePane.add(new JLabel(Resources.RESOURCES.getString("field.website")));
		websitePane.add(Box.createGlue());
		websitePane.add(m_websiteField);
		add(Box.createGlue());
		setEnabled(false);

		// One listener serves all four fields. It tells them apart by comparing the event's
		// document with each field's document, then copies that field's whole text into the model.
		DocumentListener documentListener = new DocumentListener() {
			private void update(DocumentEvent e) {
				// With no model attached, edits only change the field.
				if (m_facePatternModel == null) {
					return;
				}
				if (e.getDocument() == m_titleField.getDocument()) {
					m_facePatternModel.setTitle(m_titleField.getText());
				} else if (e.getDocument() == m_authorField.getDocument()) {
					m_facePatternModel.setAuthor(m_authorField.getText());
				} else if (e.getDocument() == m_versionField.getDocument()) {
					m_facePatternModel.setVersion(m_versionField.getText());
				} else if (e.getDocument() == m_websiteField.getDocument()) {
					m_facePatternModel.setWebsite(m_websiteField.getText());
				}
			}
			@Override
			public void removeUpdate(DocumentEvent e) { update(e); }
			@Override
			public void insertUpdate(DocumentEvent e) { update(e); }
			@Override
			public void changedUpdate(DocumentEvent e) { update(e); }
		};
		m_titleField.getDocument().addDocumentListener(documentListener);
		m_authorField.getDocument().addDocumentListener(documentListener);
		m_versionField.getDocument().addDocumentListener(documentListener);
		m_websiteField.getDocument().addDocumentListener(documentListener);
	}
	public FacePatternModel getFacePatternModel() {
		return m_facePatternModel;
	}
	public void setFacePatternModel(FacePatternModel facePatternModel) {
		// Detach from the old model before replacing it, so its later events no longer rewrite
		// these fields.
		if (m_facePatternModel != null) m_facePatternModel.removeFacePatternModelListener(this);
		m_facePatternModel = facePatternModel;
		if (m_facePatternModel != null) m_facePatternModel.addFacePatternModelListener(this);
		update();
	}
	/**
	 * Pulls all four values from the model, or empty strings when there is none.
	 */
	private void update() {
		String title = (m_facePatternModel == null ? "" : m_facePatternModel.getTitle());
		// setText is skipped when the text already matches, because it would fire document events
		// that write the value straight back into the model through the listener.
		if (!ObjectUtil.nullableEquals(m_titleField.getText(), title)) m_titleField.setText(title);
		String author = (m_facePatternModel == null ? "" : m_facePatternModel.getAuthor());
		if (!ObjectUtil.nullableEquals(m_authorField.getText(), author)) m_authorField.setText(author);
		String version = (m_facePatternModel == null ? "" : m_facePatternModel.getVersion());
		if (!ObjectUtil.nullableEquals(m_versionField.getText(), version)) m_versionField.setText(version);
		String website = (m_facePatternModel == null ? "" : m_facePatternModel.getWebsite());
		if (!ObjectUtil.nullableEquals(m_websiteField.getText(), website)) m_websiteField.setText(website);
	}
	@Override
	public void propertyChanged(FacePatternModelEvent e) {
		update();
	}
}
