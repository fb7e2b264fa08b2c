/*
 * Loads one XML configuration document, caches it in a static field, and maps its elements onto
 * bean objects by reflection. getInstance loads the document on first use. When the network is up
 * it reads from the URL in the app's CONFIG_URL meta-data; otherwise it reads the copy saved in
 * shared preferences. Each successful load is written back to that copy for later offline use.
 * Readers walk slash-separated paths from the root, and _fillObject turns each child element into
 * a field value, recursing into nested beans and lists.
 */
package it.ap.baseproject.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import it.ap.baseproject.beans.Bean;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.utils.AndroidUtils;
import it.ap.baseproject.utils.BooleanUtils;
import it.ap.baseproject.utils.NumberUtils;
import it.ap.baseproject.utils.ReflectUtils;
import it.ap.baseproject.utils.StringUtils;
import it.ap.baseproject.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Vector;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ConfigHelper {
	/**
	 * Shared by every caller; it stays null until a load succeeds, so each getInstance call tries
	 * to load again until then.
	 */
	private static Document doc;
	
	public ConfigHelper() {
	}
	
	/**
	 * Walks a slash-separated path from the root, e.g. "a/b" means root, then child a, then child
	 * b. No config document or a missing segment gives null.
	 */
	private static Element _findNode(String nodeName, Context context) {
		Element el = getInstance(context);
		String[] paths = StringUtils.split(nodeName, "/");
		for (String p : paths) {
			if (el != null) el = el.getChild(p);
		}
		
		return el;
	}
	
	/**
	 * Returns the text of the node at a slash path such as "a/b", or an empty string when no
	 * document could be loaded.
	 */
	public static String getStringText(String nodeName, Context context) {
		Element root = getInstance(context);
		String result = "";
		
		if (root == null) {
			result = "";
		}
		else {
			Element node = _findNode(nodeName, context);
			result = node.getText();
		}
		
		return result;
	} 
	
	/**
	 * Same lookup as getStringText, but returns the named attribute of the node.
	 */
	public static String getStringAttribute(String nodeName, String attrName, Context context) {
		Element root = getInstance(context);
		String result = "";
		
		if (root == null) {
			result = "";
		}
		else {
			Element node = _findNode(nodeName, context);
			result = node.getAttributeValue(attrName);
		}
		
		return result;
	}
	
	/**
	 * Builds one clazz instance per direct child of parent, in document order; a child whose
	 * instance cannot be created adds a null entry, since _fillObject returns null then.
	 */
	public static List<?> getBeanArray(Element parent, Class clazz, Context context) {
		SearchList res = new SearchList();
		List<Element> children = parent.getChildren();
		
		for (Element e : children)
		{
			Object o = _fillObject(e, clazz, context);
			res.add(o);
		}
				
		return res;
	}
	
	/**
	 * Collects the text of each direct child of parent, in document order.
	 */
	public static List<?> getStringArray(Element parent, Class clazz, Context context) {
		SearchList res = new SearchList();
		List<Element> children = parent.getChildren();
		
		for (Element e : children)
		{
			String o = e.getText();
			res.add(o);
		}
				
		return res;
	}
	
	
	/**
	 * @param parentName nodo da cui partire per la lettura dei figli
	 * @param clazz classe che descrive l'oggetto da tornare
	 * @return empty when the node is not there, e.g. when no config document could be loaded
	 */
	public static List<?> getBeanArray(String parentName, String nodeName, Class clazz, Context context) {
		Element parent = _findNode(parentName, context);
		
		return parent == null ? new SearchList() : getBeanArray(parent, clazz, context);
	}

	
	/**
	 * Creates clazz through its no-argument constructor, then, for each child element, converts
	 * the child's name with parseNodeToProperty and sets the matching field from the child's text;
	 * e.g. <user_id>7</user_id> sets an int field userId to 7. Children with no matching field or
	 * an unhandled type are ignored. A failure on one field is printed and skipped, so the other
	 * fields are still filled; null comes back only when the instance itself cannot be created.
	 */
	public static Object _fillObject(Element e, Class clazz, Context context) {
		try
		{
			Object o = clazz.newInstance();
			List<Element>attributes = e.getChildren();
			
			for (Element c : attributes)
			{
				try
				{
					String name = parseNodeToProperty(c.getName());
					Field field = ReflectUtils.getField(name, clazz);
					String value = c.getText();
					
					if (field != null)
					{
						field.setAccessible(true);
						if (field.getType() == int.class || field.getType() == Integer.class)
						{
							field.set(o, NumberUtils.toInt(value));
						}
						else if (field.getType() == String.class)
						{
							field.set(o, value);
						}
						else if (field.getType() == boolean.class || field.getType() == Boolean.class)
						{
							field.set(o, BooleanUtils.toBoolean(value));
						}
						else if (field.getType() == double.class || field.getType() == Double.class)
						{
							field.set(o, NumberUtils.toDouble(value));
						}
						else if (field.getType() == float.class || field.getType() == Float.class)
						{
							field.set(o, NumberUtils.toFloat(value));
						}
						else if (field.getType().getSuperclass() == Bean.class)
						{
							field.set(o, _fillObject(c, field.getType(), context));
						}
						else if (field.getType() == Vector.class || field.getType() == List.class || field.getType() == SearchList.class)
						{
							// The element type comes from the field's generic declaration, e.g.
							// List<String>. A list of Bean subclasses gets one bean per grandchild
							// element, and a String list gets each grandchild's text.
							ParameterizedType stringListType = (ParameterizedType) field.getGenericType();
				            Class<?> listClass = (Class<?>)stringListType.getActualTypeArguments()[0];
							
				            if (ReflectUtils.hasSuperclasss(listClass, Bean.class))
				            {
				            	field.set(o, getBeanArray(c, listClass, context));
				            }
				            else if (listClass == String.class)
				            {
				            	field.set(o, getStringArray(c, listClass, context));
				            }
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			return o;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Converts one underscore per pass: "user_first_name" becomes "userFirst_name", then
	 * "userFirstName". A trailing underscore is dropped, so "name_" gives "name".
	 */
	public static String parseNodeToProperty(String name)
	{
		while (true)
		{
			int pos = name.indexOf("_");
				
			if (pos != -1)
			{
				if (pos + 1 < name.length())
				{
					name =
						name.substring(0, pos) +
						(name.charAt(pos + 1) + "").toUpperCase() +
						name.substring((pos + 2));
				}
				else
				{
					return name.substring(0, pos);
				}
			}
			else
			{
				return name;
			}
		}
	}
	
	/**
	 * Every character equal to its upper-case form, digits included, gets an underscore before it
	 * and is then lower-cased, so "userId" gives "user_id" and "item2" gives "item_2".
	 */
	public static String parsePropertyToNode(String name)
	{
		String buf = "";
		
		for (int i = 0; i < name.length(); i++)
		{
			String chr = name.charAt(i) + "";
			
			if (chr.equals(chr.toUpperCase()))
			{
				buf += "_";
			}
			
			buf += chr.toLowerCase();
		}
		
		return buf;
	}
	
	/**
	 * Loads lazily on the first call and returns the root element, or null while no load has
	 * succeeded.
	 */
	public static Element getInstance(Context context) {
		
		if (doc == null)
		{
			_load(context);
		}
		
		return doc == null ? null : doc.getRootElement();
	}
	
	/**
	 * Serialises bean as XML whose root tag is the lower-cased simple class name, e.g. UserBean
	 * gives userbean.
	 */
	public static String dump(Bean bean)
	{
		XmlUtils u = new XmlUtils();
		u.setRecursive(true);
		
		return u.toXmlString(bean.getClass().getSimpleName().toLowerCase(), bean);
	}
	
	/**
	 * With the network available only the remote copy is tried; a failed fetch leaves doc null
	 * until a later call.
	 */
	private static void _load(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MyLocalStorage", Context.MODE_PRIVATE);
		
		if (AndroidUtils.isNetworkAvailable(context))
		{
			try
			{
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				String configUrl = ai.metaData.getString("CONFIG_URL");
				doc = XmlUtils.icsUrlToDocument(configUrl);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			_loadLocal(context);
		}
		
		// Saving the root after every successful load keeps the offline copy in step with the
		// latest remote one; _loadLocal reads this same xmlPref key.
		if (doc != null)
		{
			XmlUtils xu = new XmlUtils();
			xu.setUpper(false);
			String xml = xu.dump(doc.getRootElement());
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("xmlPref", xml);
			editor.commit();
		}
	}
	
	private static void _loadLocal(Context context)
	{
		// load from local
		
		SAXBuilder parser = new SAXBuilder();
		// never resolve external entities
		parser.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		SharedPreferences settings = context.getSharedPreferences("MyLocalStorage", Context.MODE_PRIVATE);
		// When nothing has been saved yet the input is empty, parsing throws, and doc stays null.
		String xmlPref = settings.getString("xmlPref", ""); 
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlPref.getBytes(java.nio.charset.Charset.forName("UTF-8")));
		
		try
		{
			doc = parser.build(bais);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
