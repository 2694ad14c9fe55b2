/*
 * Builds the editor window around one FacePatternModel. The window holds a grid of face cells, the
 * source list of image elements with its property panel, and the element list of the selected cell
 * with its preview. Menus and popups are built from resource keys. Each leaf item calls, by
 * reflection, the public no-argument method named by its key, so createNew, open, save and the
 * rest serve as menu actions. m_file tracks the current plist file for save(). Transfer handlers
 * sharing the model let elements be dragged between the lists.
 */
package recyclebin5385.macfaceeditor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

class MainFrame extends JFrame {
	/**
	 * Marks a menu mnemonic with '&'; for "&File" the item shows "File" with mnemonic 'F'.
	 */
	private static final Pattern MNEMONIC_PATTERN = Pattern.compile("&(.)");
	private final ImageElementCellRenderer m_imageElementCellRenderer = new ImageElementCellRenderer();
	private final FaceCellRenderer m_faceCellRenderer = new FaceCellRenderer();
	private final FacePatternModel m_facePatternModel = new FacePatternModel();
	/**
	 * The plist last opened or saved; it is null after createNew or a failed open, which makes
	 * save() fall back to saveAs().
	 */
	private File m_file;
	private JFileChooser m_plistFileChooser = new JFileChooser();
	private JFileChooser m_imageElementFileChooser = new JFileChooser();
	private JFileChooser m_exportDirectoryChooser = new JFileChooser();
	private final JTable m_faceTable = new JTable(m_facePatternModel.getFaceTableModel());
	private final ImageElementList m_sourceList = new ImageElementList(m_facePatternModel.getSourceListModel());
	
	public MainFrame() {
		m_imageElementCellRenderer.setPreferredSize(new Dimension(200, 40));
		m_faceCellRenderer.setPreferredSize(new Dimension(50, 50));
		// Starts with no model; the table's selection listener hands it the selected cell's list
		// model.
		final ImageElementList faceElementList = new ImageElementList(null);
		final FacePanel facePanel = new FacePanel();
		final ImageElementPanel imageElementPanel = new ImageElementPanel();
		
		facePanel.setMinimumSize(new Dimension(128, 128));
		// Any change to any cell's element list repaints the whole table, so edits in the face
		// element list show up in the grid.
		for (ImageElementListModel faceModel : m_facePatternModel.getFaceTableModel().getFaceModels()) {
			faceModel.addListDataListener(new ListDataListener() {
				public void intervalRemoved(ListDataEvent e) {
					m_faceTable.repaint();
				}

				public void intervalAdded(ListDataEvent e) {
					m_faceTable.repaint();
				}

				public void contentsChanged(ListDataEvent e) {
					m_faceTable.repaint();
				}
			});
		}
		
		FacePatternModelPanel facePatternModelPanel = new FacePatternModelPanel();
		facePatternModelPanel.setFacePatternModel(m_facePatternModel);
		
		m_faceTable.setColumnSelectionAllowed(false);
		m_faceTable.setRowSelectionAllowed(false);
		m_faceTable.setCellSelectionEnabled(true);
		m_faceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_faceTable.setDefaultRenderer(Object.class, m_faceCellRenderer);
		// Row height and fixed column widths both come from the renderer's 50x50 preferred size,
		// so every cell is a 50-pixel square.
		m_faceTable.setRowHeight(m_faceCellRenderer.getPreferredSize().height);
		m_faceTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (Enumeration<TableColumn> columns = m_faceTable.getColumnModel().getColumns(); columns.hasMoreElements();) {
			TableColumn column = columns.nextElement();
			column.setMaxWidth(m_faceCellRenderer.getPreferredSize().width);
			column.setMinWidth(m_faceCellRenderer.getPreferredSize().width);
		}
		m_faceTable.setTableHeader(null);
		// Maps the selected cell to its list model. With no selection the indexes are -1,
		// getValueAt throws, and the null model empties both the face list and the preview.
		ListSelectionListener faceTableSelectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ImageElementListModel model;
				try {
					model = (ImageElementListModel)m_faceTable.getValueAt(
						m_faceTable.getSelectedRow(), m_faceTable.getSelectedColumn());
				} catch (IndexOutOfBoundsException ex) {
					model = null;
				}
				faceElementList.setModel(model);
				facePanel.setModel(model);
			}	
		};
		// The listener is registered on both the column and the row selection models, because
		// moving to another cell can change either index alone.
		m_faceTable.getColumnModel().getSelectionModel().addListSelectionListener(faceTableSelectionListener);
		m_faceTable.getSelectionModel().addListSelectionListener(faceTableSelectionListener);
		
		m_sourceList.setCellRenderer(m_imageElementCellRenderer);
		m_sourceList.addMouseListener(new ImageElementListMouseListener() {
			// A double-click copies the selected source elements to the top of the face list;
			// going past the limit set below shows an error instead.
			protected void mouseDoubleClicked(ImageElement[] selectedValues) {
				try {
					faceElementList.addElements(0, selectedValues);
				} catch (ImageElementList.MaximumElementCountException ex) {
					OptionPaneUtil.error("message.tooManyFaceElements");
				}
			}
		});
		// Delete on the focused source list runs the same confirmed removal as the menu item.
		m_sourceList.registerKeyboardAction(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeImageElement();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
			JComponent.WHEN_FOCUSED);
		m_sourceList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// The property panel edits only a single selection; zero or several selected
				// elements clear and disable it.
				imageElementPanel.setImageElement(
						(m_sourceList.getSelectedValues().length == 1) ?
								(ImageElement)m_sourceList.getSelectedValue() : null);
			}
		});
		
		// A face holds at most 8 elements; addElements throws MaximumElementCountException when
		// asked to go past that.
		faceElementList.setMaximumElementCount(8);
		faceElementList.setCellRenderer(m_imageElementCellRenderer);
		faceElementList.addMouseListener(new ImageElementListMouseListener() {
			// A double-click in the face list removes the clicked elements from that face only.
			protected void mouseDoubleClicked(ImageElement[] selectedValues) {
				faceElementList.removeElements(selectedValues);
			}
		});
		
		final JScrollPane sourceListScrollPane = new JScrollPane(m_sourceList,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sourceListScrollPane.setPreferredSize(new Dimension(0, 200));
		final JScrollPane faceElementListScrollPane = new JScrollPane(faceElementList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		faceElementListScrollPane.setPreferredSize(new Dimension(0, 200));
		// Split panes with zero divider size and disabled dragging act as fixed stacks. A resize
		// weight of 1 gives the extra height to the list, while the panel below keeps its
		// preferred height.
		JSplitPane sourceSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sourceListScrollPane, imageElementPanel);
		sourceSplitPane.setResizeWeight(1);
		sourceSplitPane.setEnabled(false);
		sourceSplitPane.setDividerSize(0);
		JSplitPane faceElementSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, faceElementListScrollPane, facePanel);
		faceElementSplitPane.setResizeWeight(1);
		faceElementSplitPane.setEnabled(false);
		faceElementSplitPane.setDividerSize(0);
		JSplitPane leftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, facePatternModelPanel, m_faceTable);
		leftSplitPane.setEnabled(false);
		leftSplitPane.setDividerSize(0);
		leftSplitPane.setResizeWeight(0.0);
		// This is the only split the user can drag; it shares width equally between the source
		// side and the face side.
		JSplitPane centerSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sourceSplitPane, faceElementSplitPane);
		centerSplitPane.setResizeWeight(0.5);
		JSplitPane rootSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, leftSplitPane, centerSplitPane);
		rootSplitPane.setEnabled(false);
		rootSplitPane.setDividerSize(0);
		
		getContentPane().add(rootSplitPane);
		
		setJMenuBar(createMenubar("root"));
		m_faceTable.setComponentPopupMenu(createPopupMenu("faceTable"));
		m_sourceList.setComponentPopupMenu(createPopupMenu("sourceList"));
		
		m_plistFileChooser.addChoosableFileFilter(new MyFileFilter("fileFilter.plist"));
		m_imageElementFileChooser.setMultiSelectionEnabled(true);
		m_imageElementFileChooser.addChoosableFileFilter(new MyFileFilter("fileFilter.image"));
		m_exportDirectoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// The frame and both lists each get a transfer handler bound to the same model.
		setTransferHandler(new MainFrameTransferHandler(m_facePatternModel));
		
		m_sourceList.setDragEnabled(true);
		m_sourceList.setTransferHandler(new SourceListTransferHandler(m_facePatternModel));
		faceElementList.setDragEnabled(true);
		faceElementList.setTransferHandler(new FaceElementListTransferHandler(m_facePatternModel));
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The window title is the Specification-Title attribute of the jar manifest.
		setTitle(Resources.MANIFEST.getMainAttributes().getValue(Attributes.Name.SPECIFICATION_TITLE));
		pack();
		// The packed size becomes the minimum size. The proportional divider is set only after
		// pack has given the split pane a real size.
		setMinimumSize(getSize());
		centerSplitPane.setDividerLocation(0.5);
	}
	
	/**
	 * The children key holds comma-separated item keys, so "file, edit" gives two menus. Each
	 * top-level entry is cast to JMenu and must therefore have children of its own.
	 */
	private JMenuBar createMenubar(String key) {
		JMenuBar ret = new JMenuBar();
		for (String menu : Resources.RESOURCES.getString("menu." + key + ".children").split(", *")) {
			ret.add((JMenu)createMenuItem(menu));
		}
		return ret;
	}
	
	private JPopupMenu createPopupMenu(String key) {
		JPopupMenu ret = new JPopupMenu();
		for (String menu : Resources.RESOURCES.getString("menu." + key + ".children").split(", *")) {
			ret.add(createMenuItem(menu));
		}
		return ret;
	}
	
	/**
	 * If any resource lookup fails, the defaults apply: the key itself as text, no accelerator and
	 * no children. Having a children entry is what makes an item a submenu, built recursively;
	 * otherwise it is a leaf with an optional accelerator.
	 */
	private JMenuItem createMenuItem(String key) {
		String text;
		try {
			text = Resources.RESOURCES.getString("menu." + key + ".text");
		} catch (Exception ex) {
			text = key;
		}
		int mnemonic = 0;
		Matcher matcher = MNEMONIC_PATTERN.matcher(text);
		if (matcher.find()) {
			// The mnemonic is the character's code and the marker is dropped, so "Save &As"
			// becomes "Save As" with mnemonic 'A'.
			mnemonic = matcher.group(1).charAt(0);
			text = matcher.replaceFirst(matcher.group(1));
		}
		KeyStroke accelerator; 
		try {
			accelerator = KeyStroke.getKeyStroke(Resources.RESOURCES.getString("menu." + key + ".accelerator"));
		} catch (Exception ex) {
			accelerator = null;
		}
		String[] children;
		try {
			children = Resources.RESOURCES.getString("menu." + key + ".children").split(", *");
		} catch (Exception ex) {
			children = null;
		}
		// a leaf item invokes the public no-argument method named after its key
		Method foundMethod;
		try {
			// getMethod finds only public methods, inherited ones included; a leaf with no
			// matching method is shown but does nothing.
			foundMethod = getClass().getMethod(key);
		} catch (Exception ex) {
			foundMethod = null;
		}
		final Method method = foundMethod;
		
		JMenuItem ret;
		if (children != null) {
			JMenu menu = new JMenu();
			ret = menu;
			for (String child : children) {
				menu.add(createMenuItem(child));
			}
		} else {
			ret = new JMenuItem();
			if (method != null) {
				ret.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							// Failures inside the action are printed to the console and not shown
							// to the user.
							method.invoke(MainFrame.this);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
			ret.setAccelerator(accelerator);
		}
		
		ret.setText(text);
		ret.setMnemonic(mnemonic);
		
		return ret;
	}
	
	public void createNew() {
		// Forgets the current file after confirmation, so the next save asks for a file name.
		if (!OptionPaneUtil.question("message.questionNew")) return;
		m_file = null;
		m_facePatternModel.clear();
	}
	
	public void open() {
		try {
			if (m_plistFileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
			File file = m_plistFileChooser.getSelectedFile();
			m_facePatternModel.load(file);
			// m_file is set only after load succeeds; any failure clears it so that a later save
			// asks for a file name.
			m_file = file;
		} catch (Exception e) {
			OptionPaneUtil.error("message.openFileFailed");
			m_file = null;
		}
	}
	
	public void save() {
		if (m_file == null) {
			saveAs();
			return;
		}
		try {
			m_facePatternModel.save(m_file);
		} catch (Exception e) {
			OptionPaneUtil.error("message.saveFileFailed");
		}
	}
	
	public void saveAs() {
		try {
			if (m_plistFileChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return;
			File file = m_plistFileChooser.getSelectedFile();
			m_facePatternModel.save(file);
			// m_file moves to the new file only after the save to it succeeds.
			m_file = file;
		} catch (Exception e) {
			OptionPaneUtil.error("message.saveFileFailed");
		}
	}
	
	public void export() {
		try {
			if (m_exportDirectoryChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return;
			File directory = m_exportDirectoryChooser.getSelectedFile();
			// The chosen directory's name must end in ".mcface": "Smile.mcface" is exported, while
			// "Smile" is rejected before anything is written.
			if (!(directory.getName().endsWith(".mcface"))) {
				OptionPaneUtil.error("message.exportDirNameMustEndWithMcface");
				return;
			}
			m_facePatternModel.export(directory);
		} catch (Exception e) {
			OptionPaneUtil.error("message.saveFileFailed");
		}
	}
	
	public void exit() {
		dispose();
	}
	
	public void about() {
		OptionPaneUtil.about();
	}
	
	public void addImageElement() {
		if (m_imageElementFileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
		boolean hasError = false;
		// Each selected file is loaded on its own, so one failure does not stop the rest; all
		// failures produce a single error message.
		for (File file : m_imageElementFileChooser.getSelectedFiles()) {
			try {
				m_facePatternModel.getSourceListModel().add(new ImageElement(file));
			} catch (IOException ex) {
				ex.printStackTrace();
				hasError = true;
			}
		}
		if (hasError) {
			OptionPaneUtil.error("message.openFileFailed");
		}
	}
	
	public void removeImageElement() {
		if (m_sourceList.getSelectedValues().length == 0) return;
		if (!OptionPaneUtil.question("message.questionRemoveImageElement")) return;
		// The selection array is read once for the loop, so removals that change the selection do
		// not skip elements.
		for (Object element : m_sourceList.getSelectedValues()) {
			m_facePatternModel.getSourceListModel().remove((ImageElement)element);
		}
	}
	
	public void setPageInIndicator() {
		if (m_sourceList.getSelectedValues().length != 1) {
			OptionPaneUtil.error("message.oneElementMustBeChosen");
			return;
		}
		Object selectedValue = m_sourceList.getSelectedValue();
		// The flag is set on the selected element and cleared on every other one, so exactly one
		// element carries it; elements are compared by identity.
		for (ImageElement element : m_facePatternModel.getSourceListModel()) {
			element.setPageInIndicator(element == selectedValue);
		}
	}

	public void setPageOutIndicator() {
		if (m_sourceList.getSelectedValues().length != 1) {
			OptionPaneUtil.error("message.oneElementMustBeChosen");
			return;
		}
		Object selectedValue = m_sourceList.getSelectedValue();
		// Same single-owner rule as setPageInIndicator, for the page-out flag.
		for (ImageElement element : m_facePatternModel.getSourceListModel()) {
			element.setPageOutIndicator(element == selectedValue);
		}
	}
	
	public void setTitleImage() {
		if (m_faceTable.getSelectedRowCount() != 1 || m_faceTable.getSelectedColumnCount() != 1) {
			OptionPaneUtil.error("message.oneElementMustBeChosen");
			return;
		}
		// Walks every cell and marks only the selected one as the title pattern, clearing the flag
		// on all the others.
		for (int row=0;row<m_faceTable.getRowCount();row++) {
			for (int column=0;column<m_faceTable.getColumnCount();column++) {
				ImageElementListModel faceModel =
					(ImageElementListModel)m_facePatternModel.getFaceTableModel().getValueAt(row, column);
				faceModel.setTitlePattern((m_faceTable.getSelectedRow() == row) &&
										(m_faceTable.getSelectedColumn() == column));
			}
		}
	}
}
