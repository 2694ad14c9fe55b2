/*
 * Holds an editable face pattern: a palette of image elements, a table of faces that each list
 * some of those elements, page-in and page-out marker flags on elements, and four text properties.
 * It reads and writes the pattern as an XML property list. load and save convert between the model
 * and nested maps, lists, strings and integers through parse and createNode, and refer to elements
 * by their palette index. A listener on the palette strips elements that leave it from every face.
 * Text property changes and whole-model loads are announced to FacePatternModelListeners through
 * firePropertyChanged.
 */
package recyclebin5385.macfaceeditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class FacePatternModel
{
	/**
	 * A HashSet registers each listener at most once, and notification order is unspecified.
	 */
	private final Set<FacePatternModelListener> m_facePatternModelListeners = new HashSet<FacePatternModelListener>();
	/**
	 * An element's position in this list is the number written for it in the file's parts, pattern
	 * and markers.
	 */
	private final ImageElementListModel m_sourceListModel = new ImageElementListModel();
	private final FaceTableModel m_faceTableModel = new FaceTableModel();
	private String m_title;
	private String m_author;
	private String m_version;
	private String m_website;

	/**
	 * The constructor.
	 */
	public FacePatternModel()
	{
		m_sourceListModel.addListDataListener(
				new ListDataListener(){
				// After a removal i is stepped back so the element that shifts into slot i is
				// checked too; for a face [X, Y] with both gone, X is removed at 0 and Y, now at
				// 0, is removed next.
				private void removeDeletedImageElements()
				{
					// source listから削除された要素をすべてのfaceから取り除く。
					for(ImageElementListModel faceModel : m_faceTableModel.getFaceModels())
					{
						for(int i = 0; i < faceModel.getSize(); i++)
						{
							if(!m_sourceListModel.contains(faceModel.getElementAt(i)))
							{
								faceModel.remove(i);
								i--;
							}
						}
					}
				}

				@Override
				public void contentsChanged(ListDataEvent e)
				{
					// Besides pruning, every face is told its contents changed so views repaint
					// faces that show an edited element.
					removeDeletedImageElements();
					for(ImageElementListModel faceModel : m_faceTableModel.getFaceModels())
					{
						faceModel.fireContentsChanged();
					}
				}
			@Override
			public void intervalAdded(ListDataEvent e)
			{
			}
			@Override
			public void intervalRemoved(ListDataEvent e)
			{
				//ソースリストのコンテンツが削除されたため、その削除されたオブジェクトをすべてのfaceから取り除く。
				removeDeletedImageElements();
			}			
		});
	}

	/**
	 * Adds a listener.
	 * @param listener a listener
	 */
	public void addFacePatternModelListener(FacePatternModelListener listener)
	{
		m_facePatternModelListeners.add(listener);
	}

	/**
	 * Removes a listener.
	 * @param listener a listener
	 */
	public void removeFacePatternModelListener(FacePatternModelListener listener)
	{
		m_facePatternModelListeners.remove(listener);
	}

	/**
	 * Gets a list model for palette which contains all available image elements.
	 * @return a list model for palette
	 */
	public ImageElementListModel getSourceListModel()
	{
		return m_sourceListModel;
	}

	/**
	 * Gets a table model for faces.
	 * @return a table model for faces
	 */
	public FaceTableModel getFaceTableModel()
	{
		return m_faceTableModel;
	}

	/**
	 * Gets the title of this face pattern.
	 * @return the title of this face pattern
	 */
	public String getTitle()
	{
		return m_title;
	}

	/**
	 * Sets the title of this face pattern.
	 * @param title the title of this face pattern
	 */
	public void setTitle(String title)
	{
		// No event fires when the value is unchanged as judged by ObjectUtil.nullableEquals, so
		// redundant sets do not notify listeners.
		if(ObjectUtil.nullableEquals(m_title, title))
		{
			return;
		}
		m_title = title;
		firePropertyChanged();
	}

	/**
	 * Gets an author of this face pattern.
	 * @return an author of this face pattern
	 */
	public String getAuthor()
	{
		return m_author;
	}

	/**
	 * Sets an author of this face pattern.
	 * @param author an author of this face pattern
	 */
	public void setAuthor(String author)
	{
		if(ObjectUtil.nullableEquals(m_author, author))
		{
			return;
		}
		m_author = author;
		firePropertyChanged();
	}

	/**
	 * Gets the version of this face pattern.
	 * @return the version of this face pattern
	 */
	public String getVersion()
	{
		return m_version;
	}

	/**
	 * Sets the version of this face pattern.
	 * @param version the version of this face pattern
	 */
	public void setVersion(String version)
	{
		if(ObjectUtil.nullableEquals(m_version, version))
		{
			return;
		}
		m_version = version;
		firePropertyChanged();
	}

	/**
	 * Gets the web site of the author.
	 * @return the web site of the author
	 */
	public String getWebsite()
	{
		return m_website;
	}

	/**
	 * Sets the web site of the author.
	 * @param website the web site of the author
	 */
	public void setWebsite(String website)
	{
		if(ObjectUtil.nullableEquals(m_website, website))
		{
			return;
		}
		m_website = website;
		firePropertyChanged();
	}

	/**
	 * Clears the model.
	 * This method fires a propertyChanged event.
	 */
	public void clear()
	{
		m_sourceListModel.clear();
		m_title = null;
		m_author = null;
		m_version = null;
		m_website = null;
		// Face contents are not emptied here; only title-pattern flags are reset. A single
		// property event is sent at the end.
		for(ImageElementListModel faceModel : m_faceTableModel.getFaceModels())
		{
			faceModel.setTitlePattern(false);
		}
		firePropertyChanged();
	}

	/**
	 * Loads a model.
	 * This method fires a propertyChanged event when loading is done.
	 * On failure the model is cleared.
	 * @param file a source model file
	 */
	public void load(File file) throws IOException
	{
		// Clearing first means a failed load never leaves old and new data mixed.
		clear();
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These features stop the parser fetching the external DTD named in the plist's
			// DOCTYPE and expanding external entities.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(file);
			Map<String, Object> dict = null;
			// Only the first dict under the root is read; if there is none, dict stays null and
			// the next line throws NullPointerException, which the catch below reports as
			// IOException.
			for(Node node : new NodeIterable(document.getDocumentElement().getChildNodes()))
			{
				if(node.getNodeName().equals("dict"))
				{
					dict = (Map<String, Object>)parse(node);
					break;
				}
			}

			m_title = (String)dict.get("title");
			m_author = (String)dict.get("author");
			m_version = (String)dict.get("version");
			m_website = (String)dict.get("web site");
			List<Map<String, Object>> parts = (List<Map<String, Object>>)dict.get("parts");
			for(Map<String, Object> part : parts)
			{
				// 画像の読み出し。
				ImageElement imageElement = new ImageElement();
				// An absolute filename, which save writes for an image outside the plist's
				// directory, is used as it is; relative paths and bare names are resolved against
				// that directory.
				File imageFile = new File((String)part.get("filename"));
				imageElement.setFile(imageFile.isAbsolute() ? imageFile : new File(file.getParent(), imageFile.getPath()));
				String label = (String)part.get("label");
				if(label == null)
				{
					label = imageElement.getFile().getName();
				}
				imageElement.setLabel(label);
				// A missing position entry unboxes null and throws, so the whole load fails with
				// IOException.
				imageElement.setOffsetX((Integer)part.get("pos x"));
				imageElement.setOffsetY((Integer)part.get("pos y"));
				// Each image is loaded before being added, so one unreadable image aborts the
				// load.
				imageElement.load();
				m_sourceListModel.add(imageElement);
			}

			List<Integer> titlePattern = (List<Integer>)dict.get("title pattern");
			List<List<List<Integer>>> pattern = (List<List<List<Integer>>>)dict.get("pattern");
			boolean titlePatternFound = false;

			for(int i = 0; i < pattern.size(); i++)
			{
				List<List<Integer>> faceList = pattern.get(i);
				for(int j = 0; j < faceList.size(); j++)
				{
					List<Integer> indexList = faceList.get(j);
					ImageElementListModel faceModel = (ImageElementListModel)m_faceTableModel.getValueAt(i, j);
					faceModel.clear();
					for(Integer k : indexList)
					{
						// Inserting each index at position 0 reverses the file order: a cell [3,
						// 0] gives the face [element 0, element 3]. save reverses again, so the
						// two round-trip.
						faceModel.add(0, m_sourceListModel.getElementAt(k));
					}
					// The title pattern is found by comparing raw index lists, and only the first
					// equal cell is flagged; a later face with the same indices stays unflagged.
					if(!titlePatternFound && indexList.equals(titlePattern))
					{
						titlePatternFound = true;
						faceModel.setTitlePattern(true);
					}
				}
			}

			List<Integer> markers = (List<Integer>)dict.get("markers");
			// markers holds the page-in index first and the page-out index second; a missing key
			// or a short list throws and ends in IOException.
			m_sourceListModel.getElementAt(markers.get(0)).setPageInIndicator(true);
			m_sourceListModel.getElementAt(markers.get(1)).setPageOutIndicator(true);

			firePropertyChanged();
		}
		catch(IOException ex)
		{
			// Both handlers clear the model again so partial data is discarded; non-IO failures
			// such as a bad cast or number are wrapped in IOException.
			clear();
			throw ex;
		}
		catch(Exception ex)
		{
			clear();
			throw new IOException(ex);
		}
	}

	/**
	 * Saves a model.
	 * @param file an destination file
	 */
	public void save(File file) throws IOException
	{
		save(file, false);
	}
	/**
	 * With export true only bare file names are written, because export copies the images next to
	 * the plist; otherwise paths are relative to the plist's folder.
	 */
	private void save(File file, boolean export) throws IOException
	{
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			Element rootNode = document.createElement("plist");
			document.appendChild(rootNode);
			rootNode.setAttribute("version", "0.9");
			// LinkedHashMap keeps insertion order, so keys appear in the file in this order; null
			// properties are dropped by createNode.
			Map<String, Object> rootMap = new LinkedHashMap<String, Object>();
			rootMap.put("title", m_title);
			rootMap.put("author", m_author);
			rootMap.put("version", m_version);
			rootMap.put("web site", m_website);
			List<Map<String, Object>> partsList = new ArrayList<Map<String, Object>>();
			rootMap.put("parts", partsList);
			for(ImageElement imageElement : m_sourceListModel)
			{
				Map<String, Object> imageElementMap = new LinkedHashMap<String, Object>();
				partsList.add(imageElementMap);
				String path = export ? imageElement.getFile().getName() : getRelativePath(file, imageElement.getFile());
				imageElementMap.put("filename", path);
				imageElementMap.put("pos x", imageElement.getOffsetX());
				imageElementMap.put("pos y", imageElement.getOffsetY());
				imageElementMap.put("label", imageElement.getLabel());
			}

			List<List<List<Integer>>> patternList = new ArrayList<List<List<Integer>>>();
			rootMap.put("pattern", patternList);
			// 要素番号は逆順に格納する。
			for(int i = 0; i < m_faceTableModel.getRowCount(); i++)
			{
				List<List<Integer>> rowList = new ArrayList<List<Integer>>();
				patternList.add(rowList);
				for(int j = 0; j < m_faceTableModel.getColumnCount(); j++)
				{
					List<Integer> cellList = new ArrayList<Integer>();
					rowList.add(cellList);
					ImageElementListModel faceModel = (ImageElementListModel)m_faceTableModel.getValueAt(i, j);
					for(ImageElement element : faceModel)
					{
						int index = m_sourceListModel.indexOf(element);
						// Elements not found in the palette are skipped, and add(0, …) stores the
						// indices in reverse, as load expects.
						if(index >= 0)
						{
							cellList.add(0, index);
						}
					}
				}
			}

			List<Integer> markerList = new ArrayList<Integer>();
			// Two null slots are filled by the loop below; if several elements carry the same
			// flag, the last one wins.
			markerList.add(null);
			markerList.add(null);
			rootMap.put("markers", markerList);
			for(int i = 0; i < m_sourceListModel.getSize(); i++)
			{
				ImageElement element = m_sourceListModel.getElementAt(i);
				if(element.isPageInIndicator())
				{
					markerList.set(0, i);
				}
				if(element.isPageOutIndicator())
				{
					markerList.set(1, i);
				}
			}
			// Saving needs both markers: with no page-out element the list stays [2, null], for
			// example, and save fails.
			if(markerList.contains(null))
			{
				throw new IOException();
			}

			// Only the first flagged face is written. With none the key is left out, and load then
			// sees a null title pattern and flags no face.
			for(ImageElementListModel faceModel : m_faceTableModel.getFaceModels())
			{
				if(faceModel.isTitlePattern())
				{
					// タイトルパターンがあれば、格納する。
					List<Integer> titlePatternList = new ArrayList<Integer>();
					rootMap.put("title pattern", titlePatternList);
					for(ImageElement element : faceModel)
					{
						int index = m_sourceListModel.indexOf(element);
						if(index >= 0)
						{
							titlePatternList.add(0, index);
						}
					}
					break;
				}
			}

			rootNode.appendChild(createNode(document, rootMap));

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// Indentation width for the Xalan-based transformer; the standard INDENT property
			// alone does not set the amount.
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "file://localhost/System/Library/DTDs/PropertyList.dtd");

			DOMSource source = new DOMSource();
			source.setNode(document);
			try(OutputStream stream = new FileOutputStream(file))
			{
				StreamResult result = new StreamResult();
				result.setOutputStream(stream);
				transformer.transform(source, result);
			}
		}
		catch(IOException ex)
		{
			// Any failure while saving, including missing markers, leaves the model as it was and
			// is passed on.
			throw ex;
		}
		catch(Exception ex)
		{
			throw new IOException(ex);
		}
	}

	public void export(File file) throws IOException
	{
		// The mkdir result is ignored, so an existing directory is reused.
		file.mkdir();
		File plistFile = new File(file, "faceDef.plist");
		save(plistFile, true);
		
		byte[] buffer = new byte[1024];
		for(ImageElement element : m_sourceListModel)
		{
			// Each image is copied under its own name into the target directory, matching the bare
			// names written by save(file, true).
			File newImageFile = new File(file, element.getFile().getName());
			try(FileInputStream in = new FileInputStream(element.getFile());
					FileOutputStream out = new FileOutputStream(newImageFile))
			{
				while(true)
				{
					int nRead = in.read(buffer);
					// read returns -1 at end of stream; a zero count also ends the copy.
					if(nRead <= 0)
					{
						break;
					}
					out.write(buffer, 0, nRead);
				}
			}
		}
	}

	/**
	 * Fires property changed event.
	 */
	public void firePropertyChanged()
	{
		FacePatternModelEvent e = new FacePatternModelEvent(this);
		// The HashSet iterator fails fast, so a listener must not add or remove listeners while it
		// is being notified.
		for(FacePatternModelListener listener : m_facePatternModelListeners)
		{
			listener.propertyChanged(e);
		}
	}

	@SuppressWarnings("serial")
	private static class XmlException extends Exception
	{
	}

	/**
	 * Adapts a DOM NodeList to for-each; hasNext checks the index against the list's current
	 * length on every call.
	 */
	static class NodeIterable implements Iterable<Node>
	{
		final NodeList m_nodeList;
		public NodeIterable(NodeList nodeList)
		{
			m_nodeList = nodeList;
		}
		@Override
		public Iterator<Node> iterator()
		{
			return new Iterator<Node>(){
				private int m_index;
				@Override
				public boolean hasNext()
				{
					if(m_index < m_nodeList.getLength())
					{
						return true;
					}
					return false;
				}

				@Override
				public Node next()
				{
					return m_nodeList.item(m_index++);
				}

				@Override
				public void remove()
				{
					throw new UnsupportedOperationException();
				}
				
			};
		}
	}

	/**
	 * Parses an element node.
	 * @param node an element node
	 * @return a parsed object
	 */
	private static Object parse(Node node) throws XmlException
	{
		// Maps string to its text, integer to an Integer, array to a List and dict to a HashMap.
		// Any other node, including whitespace text between elements, throws XmlException. A
		// malformed integer throws NumberFormatException, which is not caught here.
		String nodeName = node.getNodeName();
		if(nodeName.equals("string"))
		{
			return node.getTextContent();
		}
		if(nodeName.equals("integer"))
		{
			return new Integer(node.getTextContent());
		}
		if(nodeName.equals("array"))
		{
			List<Object> ret = new ArrayList<Object>();
			for(Node childNode : new NodeIterable(node.getChildNodes()))
			{
				try
				{
					// Children that cannot be parsed, such as whitespace text nodes, are dropped,
					// so the list holds only real values.
					ret.add(parse(childNode));
				}
				catch(XmlException ex)
				{
					// ここの例外は無視。
				}
			}
			return ret;
		}
		if(nodeName.equals("dict"))
		{
			// Each value is stored under the most recent key element seen; a value that fails to
			// parse is dropped along with its key.
			String key = "";
			Map<String, Object> ret = new HashMap<String, Object>();
			for(Node childNode : new NodeIterable(node.getChildNodes()))
			{
				if(childNode.getNodeName().equals("key"))
				{
					key = childNode.getTextContent();
				}
				else
				{
					try
					{
						ret.put(key, parse(childNode));
					}
					catch(XmlException ex)
					{
						// ここの例外は無視。
					}
				}
			}
			return ret;
		}
		throw new XmlException();
	}
	/**
	 * Inverse of parse: String, Integer, any Iterable and Map become string, integer, array and
	 * dict elements. Anything else, including a null list item, throws XmlException.
	 */
	private static Node createNode(Document document, Object object) throws XmlException
	{
		if(object instanceof String)
		{
			Node ret = document.createElement("string");
			ret.setTextContent(object.toString());
			return ret;
		}
		if(object instanceof Integer)
		{
			Node ret = document.createElement("integer");
			ret.setTextContent(object.toString());
			return ret;
		}
		if(object instanceof Iterable<?>)
		{
			Node ret = document.createElement("array");
			Iterable<Object> iterable = (Iterable<Object>)object;
			for(Object child : iterable)
			{
				ret.appendChild(createNode(document, child));
			}
			return ret;
		}
		if(object instanceof Map<?, ?>)
		{
			Node ret = document.createElement("dict");
			Map<String, Object> map = (Map<String, Object>)object;
			for(Map.Entry<String, Object> entry : map.entrySet())
			{
				// Null values are skipped with their key, so unset properties simply do not appear
				// in the file.
				if(entry.getValue() == null)
				{
					continue;
				}
				Node keyNode = document.createElement("key");
				keyNode.setTextContent(entry.getKey());
				ret.appendChild(keyNode);
				ret.appendChild(createNode(document, entry.getValue()));
			}
			return ret;
		}
		throw new XmlException();
	}

	/**
	 * Get the relative path from 'root' to 'src'
	 *
	 * @param root root path of relative path conversion
	 * @param src source path to calculate relative path
	 * @return relative path, or the absolute path of 'src' if 'src' is not under 'root'
	 */
	private static String getRelativePath(File root, File src) {
		// For root /a/b/face.plist and src /a/b/img/x.png, root becomes /a/b, the walk collects
		// [x.png, img], and the result is img/x.png.
		root = root.getAbsoluteFile();
		// make sure root to be folder
		if (!root.isDirectory()) {
			root = root.getParentFile();
		}
		ArrayList<String> pathList = new ArrayList<String>();
		// find and store each level directory name
		File tmp = src.getAbsoluteFile();
		while (tmp != null && !root.equals(tmp)) {
			pathList.add(tmp.getName());
			tmp = tmp.getParentFile();
		}
		// The walk reached the filesystem top without meeting root, so src is not under it and its
		// absolute path is returned.
		if(tmp == null)
		{
			return src.getAbsolutePath();
		}
		StringBuilder builder = new StringBuilder();
		for(int i = pathList.size() - 1; i >= 0; i--)
		{
			if(builder.length() > 0)
			{
				builder.append("/");
			}
			builder.append(pathList.get(i));
		}
		return builder.toString();
	}
}
