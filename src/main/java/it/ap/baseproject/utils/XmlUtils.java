/*
 * Parses XML from a string, file or URL into JDOM documents with external entities turned off; on
 * any failure it prints the stack trace and returns null. An instance also turns an object's
 * fields, found by reflection through ReflectUtils, into an element tree with toXml, and dump
 * writes such a tree out as tag text. The output depends on per-instance settings: tag-name case,
 * whether Iterable fields are expanded, how booleans are written, and tab indentation. dump and
 * the NotIndent variants change the instance fields deep and indent while they run, so these
 * fields carry state between calls.
 */
package it.ap.baseproject.utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Text;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.InputSource;

public class XmlUtils {

	public static int TRANSFORMER_YES_NO = 1;

	/**
	 * Tag names, compared after trasform, that dump writes self-closed with no content; filled in
	 * the static block.
	 */
	private static List singleTags = null;

	/**
	 * Tag names whose opening and closing tags get no newline or tabs before them, so the content
	 * is written exactly as it is.
	 */
	private static List notIndent = null;

	// Keeps parsed documents from pulling in external entities.
	private static void disableExternalEntities(SAXBuilder parser) {
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	public static Document stringToDocument(String xml) {
		org.jdom2.Document document = null;
		SAXBuilder parser = new SAXBuilder();
		disableExternalEntities(parser);
		// The string is encoded to UTF-8 bytes and the InputSource declares the same encoding, so
		// the parser decodes exactly the bytes it was given.
		ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));
		InputSource is = new InputSource(bais);
		is.setEncoding("UTF-8");
		try {
			document = parser.build(is);
		} catch (Exception e) {
			// On a parse error the raw input is printed, and the method returns null.
			System.out.println("EXCEPTION XML: " + xml);
			e.printStackTrace();
		}
		return document;
	}

	public static Document icsUrlToDocument(String urlString) {
		Document document;
		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			InputStream stream = conn.getInputStream();

			SAXBuilder parser = new SAXBuilder();
			disableExternalEntities(parser);
			try {
				document = parser.build(stream);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			System.err.println(urlString);
			e.printStackTrace();
			document = null;
		}
		return document;
	}

	public static Document fileToDocument(String path) {
		Document document;
		SAXBuilder parser = new SAXBuilder();
		disableExternalEntities(parser);
		try {
			FileInputStream stream = new FileInputStream(path);
			try {
				document = parser.build(stream);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			document = null;
		}
		return document;
	}

	public static Document urlToDocument(String path) {

		Document document;
		SAXBuilder parser = new SAXBuilder();
		disableExternalEntities(parser);
		try {
			// Here the parser opens the URL itself, so no stream is handled in this method.
			document = parser.build(new java.net.URL(path));
		} catch (Exception e) {
			e.printStackTrace();
			document = null;
		}
		return document;
	}

	static {
		singleTags = new Vector();
		notIndent = new Vector();

		singleTags.add("INPUT");
		singleTags.add("IMG");
		singleTags.add("HR");
		singleTags.add("BR");
		singleTags.add("WR");
		notIndent.add("TEXTAREA");
	}

	/**
	 * When it equals TRANSFORMER_YES_NO, boolean fields become "Si" or "No". Otherwise true
	 * becomes "true" and a false field gets no element at all.
	 */
	private int booleanTransformer = 0;

	public int getBooleanTransformer() {
		return booleanTransformer;
	}

	public void setBooleanTransformer(int booleanTransformer) {
		this.booleanTransformer = booleanTransformer;
	}

	public boolean isHtmlentities() {
		return htmlentities;
	}

	public void setHtmlentities(boolean htmlentities) {
		this.htmlentities = htmlentities;
	}

	public boolean isOuter() {
		return outer;
	}

	public void setOuter(boolean outer) {
		this.outer = outer;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public boolean isUpper() {
		return upper;
	}

	public void setUpper(boolean upper) {
		this.upper = upper;
	}

	/**
	 * upper is applied before lower, so when both are set the name ends up lower case.
	 */
	private String trasform(String s) {
		if (upper)
			s = s.toUpperCase();
		if (lower)
			s = s.toLowerCase();
		return s;
	}

	/**
	 * A null element, such as toXml gives for a null bean, gives null.
	 */
	public String dump(org.jdom2.Element e) {
		// Starts from an empty string, so the root tag gets no leading newline.
		return e == null ? null : dump(e, "");
	}

	private boolean upper = true;
	private boolean recursive = false;
	private boolean listRecursive = true;

	private boolean outer = true;
	private boolean htmlentities = false;
	private boolean lower = false;

	public String toXmlString(String name, Object b) {
		return dump(toXml(name, b));
	}

	public String toXmlString(String name, Iterable<Object> b) {
		return dump(toXml(name, b));
	}

	
	private List<String> stack;
	public String toXmlStringNotIndent(String name, Object b) {
		// Indentation is off only for this call; afterwards it is set to true, not to whatever
		// value it had before.
		indent = false;
		String res = dump(toXml(name, b));
		indent = true;
		return res;
	}

	public String toXmlStringNotIndent(String name, Iterable<Object> beans) {
		indent = false;
		String res = dump(toXml(name, beans));
		indent = true;
		return res;
	}

	public String toXmlStringNotIndent(String name, Set<Object> beans) {
		indent = false;
		String res = dump(toXml(name, beans));
		indent = true;
		return res;
	}

	/**
	 * Builds an element with one empty child per field of the class, named by the field name after
	 * trasform.
	 */
	public Element emptyChild(Class clazz, String name) {
		Element node = new Element(name);
		Field[] fields = ReflectUtils.getFields(clazz);
		for (Field f : fields) {
			node.addContent(new Element(trasform(f.getName())));
		}
		return node;
	}

	/**
	 * Element names here are raw field names; case is applied only when dump writes them. If
	 * reflection throws, the elements built so far are returned.
	 */
	public Element toXml(String name, Object b) {
		Element root = null;
		if (b == null)
			return root;
		if (stack == null)
			stack = new Vector<String>();
		
		root = new Element(name);

		Field[] fields = ReflectUtils.getFields(b.getClass());
		try {
			for (Field f : fields) {
				f.setAccessible(true);

				Object value = f.get(b);
				if (value == null) {
					Element e = new Element(f.getName());
					root.addContent(e);
				} else if (value instanceof Iterable) {
					System.out.println(f.getName() + " is iterable");
					if (recursive && listRecursive) {
						// Each list item becomes a child named after the field, added directly
						// under root. For example, a field "items" holding two beans adds two
						// items elements with no wrapper element.
						root = toXml(f.getName(), (Iterable) value, root);
					}
				} else if (value instanceof Boolean) {
					
					if (booleanTransformer == TRANSFORMER_YES_NO) {
						Element child = new Element(f.getName());
						if ((Boolean) value)
							child.addContent("Si");
						else
							child.addContent("No");
						root.addContent(child);
					} else {
						if ((Boolean) value) {
							Element child = new Element(f.getName());
							child.addContent("true");
							root.addContent(child);
						}
					}

				} else {
					Element child = new Element(f.getName());
					if (value != null) {
						String str;
						if (value instanceof Date) {
							// Dates are written as two-digit day, two-digit month and four-digit
							// year, separated by slashes.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"dd/MM/yyyy");
							str = sdf.format((Date) value);
						} else
							str = value.toString();
						child.addContent(str);
					}
					root.addContent(child);
				}
			}
			return root;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	public Element toXml(String name, Iterable<Object> list) {
		// Every bean becomes a child of a fixed element named "root". With the default upper
		// setting, name "item" and two beans, the output is ROOT holding two ITEM elements.
		Element root = new Element("root");
		return toXml(name, list, root);

	}

	public Element toXml(String name, Iterable<Object> list, Element root) {
		for (Object b : list) {
			root.addContent(toXml(name, b));
		}
		return root;
	}

	/**
	 * Appends the element to res and returns the longer string; children are added by recursion
	 * through the same accumulator. Example with indenting and upper on: A containing B with text
	 * x gives "<A>\n\t<B>x\n\t</B>\n</A>".
	 */
	public String dump(org.jdom2.Element e, String res) {
		if (indent) {
			if (notIndent.indexOf(trasform(e.getName())) == -1) {
				if (!res.equals("")) {
					res += "\n" + spaces();
				}
			}
		}
		List<Attribute> attributes = e.getAttributes();
		res += "<" + trasform(e.getName());
		for (Attribute attribute : attributes) {
			res += " " + attribute.getName() + "=\"";
			// &, < and the quote are written as entities, so a"b is written as a&quot;b.
			res += attribute.getValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
			res += "\"";
		}
		// Returns before indent(), so deep stays balanced and any children of a single tag are
		// dropped.
		if (singleTags.indexOf(trasform(e.getName())) != -1) {
			res += "/>";
			return res;
		} else
			res += ">";
		if (indent)
			indent();

		List<Content> children = e.getContent();

		for (Object child : children) {
			if (child instanceof Text) {
				String text = ((Text) child).getText();
				// Text is escaped with & first for the same reason as attribute values; quotes are
				// left as they are.
				res += text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			} else if (child instanceof org.jdom2.Element)
				res = dump((org.jdom2.Element) child, res);
		}

		// deindent runs before the closing newline, so the closing tag lines up with its opening
		// tag.
		if (indent)
			deindent();
		if (indent)
			if (notIndent.indexOf(trasform(e.getName())) == -1) {
				res += "\n" + spaces();
			}

		res += "</" + trasform(e.getName()) + ">";
		return res;
	}

	/**
	 * Current nesting level; it rises after each opening tag and falls before the matching closing
	 * tag while indenting.
	 */
	private int deep = 0;
	private boolean indent = true;

	/**
	 * One tab per level; for example, deep 2 gives two tabs.
	 */
	private String spaces() {
		String res = "";
		for (int i = 0; i < deep; i++) {
			res += "\t";
		}

		return res;
	}

	private void indent() {
		deep++;
	}

	private void deindent() {
		deep--;
	}

	public boolean isLower() {
		return lower;
	}

	public void setLower(boolean lower) {
		this.lower = lower;
	}

	public boolean isIndent() {
		return indent;
	}

	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	public boolean isListRecursive() {
		return listRecursive;
	}

	public void setListRecursive(boolean listRecursive) {
		this.listRecursive = listRecursive;
	}
}
