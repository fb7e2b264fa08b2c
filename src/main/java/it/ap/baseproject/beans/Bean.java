/*
 * Base class for data objects that copies field values by reflection between the object and
 * storage or transport formats. Outbound, getMap walks the fields returned by
 * ReflectUtils.getFields, drops excluded ones, renames each one through ConfigHelper or
 * @ColumnName, and turns every value into a string; getContentValues and getJson build on that
 * map. Inbound, each fill overload reads a Cursor, an XML element, a JSON object or a map, turns
 * each key back into a property name with _id mapped to id, and passes the value to
 * fillBeanProperty, which converts it by the field's type. Subclasses declare their own static
 * getTable and can override the empty validation and lifecycle hooks.
 */
package it.ap.baseproject.beans;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import it.ap.baseproject.annotation.ColumnName;
import it.ap.baseproject.annotation.IgnoreInsert;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.utils.BooleanUtils;
import it.ap.baseproject.utils.DateUtils;
import it.ap.baseproject.utils.NumberUtils;
import it.ap.baseproject.utils.ReflectUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONArray;
import org.json.JSONObject;

public class Bean implements Serializable {
	
	@IgnoreInsert
	protected String error;

	public void setError(String error)
	{
		this.error=error;
	}
	
	/**
	 * Invokes the public static getTable on the runtime class by reflection, so a subclass's own
	 * static method is found in place of Bean's; any exception yields the empty string.
	 */
	@SuppressWarnings("rawtypes")
	public String _getTable()
	{
		Class c=this.getClass();
		String s="";
		try
		{
			s=(String)c.getMethod("getTable").invoke(null);
		}
		catch (Exception e)
		{
		}
		return s;
	}
		
	
	/**
	 * Finds a field named id through ReflectUtils and casts its value to Integer, so int and
	 * Integer fields work; a missing field returns 0, and any exception is printed and also
	 * returns 0.
	 */
	@SuppressWarnings({ "rawtypes" })
	public int _getId()
	{
		Class c=this.getClass();
		Field f=ReflectUtils.getField("id",c);
		if (f!=null)
		{
			try
			{
				f.setAccessible(true);
				return (Integer)f.get(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public  static String getTable()
	{
		return "";
	}
	
	/**
	 * True only for a non-null value that is a non-blank string after trimming, a number whose
	 * intValue is above zero, or any other object. Example: 0.5 has intValue 0, so it gives false.
	 */
	public boolean has(String field)
	{
		boolean b=false;
		Object val=ReflectUtils.getFieldValue(field, this);
		if (val!=null)
		{
			if (val instanceof String)
				b=!((String)val).trim().equals("");
			else if (val instanceof Number)
				b=((Number)val).intValue()>0;
			else
				b=true;
		}
		return b;
	}
	
	public String getError() {
		return error;
	}

	/**
	 * Stores the message and returns false, so a validate override can return the result of this
	 * call directly.
	 */
	public boolean invalidate(String s)
	{
		error=s;
		return false;
	};
		
	
	
	public boolean validate(Context c)
	{
		return true;
	}
	
	public void onSave(Context c)
	{
		
	}
	
	public void onDelete(Activity c)
	{
		
	}

	public void onAfterSave(Context context,boolean insert)
	{
		
	}
	
	public void sync(Context c)
	{
		
	}
	
	/**
	 * Produces one "name:value" line for each field from ReflectUtils.getFields, including error;
	 * fields that cannot be read are printed and skipped.
	 */
	public String toString()
	{
		String s="";
		Class c=this.getClass();
		Field[] fields=ReflectUtils.getFields(c);
		for (Field f:fields)
		{
			f.setAccessible(true);
			try
			{
				Object val=f.get(this);
				s+=f.getName()+":"+val+"\n";
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
				
		}
		
		return s;
	}
	
	@SuppressWarnings("rawtypes")
	public Map<String, String> getMap()
	{
		return getMap(true);
	}
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map<String, String> getMap(boolean ignoreId)
	{
		Class c=this.getClass();
		Field[] fields=ReflectUtils.getFields(c);
		HashMap<String,String> c2=new HashMap<String,String>();
		for (Field f:fields)
		{
			if (ReflectUtils.hasAnnotation(f,IgnoreInsert.class))
				continue;
			if (f.getName().equals("serialVersionUID"))
				continue;
			if (ignoreId&&f.getName().equals("id"))
				continue;
			if(f.getName().equals("error"))
				continue;
			f.setAccessible(true);
			String name=ConfigHelper.parsePropertyToNode(f.getName());
			if (ReflectUtils.hasAnnotation(f,ColumnName.class))
			{
				ColumnName cn=f.getAnnotation(ColumnName.class);
				name=cn.name();
			}
			try
			{
				Object val=f.get(this);
				if (val instanceof Date)
				{
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String date=sdf.format((Date)val);
					val=date;
				}
				else if (val instanceof List)
				{
					List list=(List)val;
				}
				
				// A null value is stored as "" so that every field kept by the filters above still
				// appears as a key.
				if (val!=null)
					c2.put(name, val.toString());
				else 
					c2.put(name, "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
				
		}
	
		return c2;
	}
	
	/**
	 * Built from getMap(), which leaves out id, so the values never contain the id column.
	 */
	public ContentValues getContentValues() {
		Map<String, String> map = getMap();
		ContentValues values = new ContentValues();
		for (String k : map.keySet()) {
			values.put(k, map.get(k));
		}
		return values;
	}

	/**
	 * Uses getMap(false), so id is included. Each value arrives as the String that getMap
	 * produced, so numbers, booleans and dates all appear as JSON strings.
	 */
	@SuppressWarnings({ "rawtypes" })
	public JSONObject getJson()
	{
		Map m = getMap(false);
		JSONObject values = new JSONObject();
		try {
			for (Object k : m.keySet()) {
				Object o = m.get(k);
				if (o instanceof List) {
					JSONArray arr = new JSONArray();
					for (Object oo : (List) o) {
						if (oo instanceof Bean) {
							Bean b = (Bean) oo;
							arr.put(b.getJson());
						}
					}
				} else
					values.put(k.toString(), o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Storing " + values);
		return values;
	}

	
	/**
	 * Reads every column with getString, maps the column name back to a property name, and sets
	 * the matching field. Columns with no matching field are ignored.
	 */
	public Bean fill(Cursor c)
	{
		for (int i = 0; i < c.getColumnCount(); i++) {
			String name = ConfigHelper.parseNodeToProperty(c.getColumnName(i));
			if (name.equals("_id")) {
				name ="id";
			} 

			String value = c.getString(i);
			fillBeanProperty(name, value);
		}
		return this;
	}
	
	/**
	 * Sets a field only when its type is int, String, boolean, double, float, Date or one of their
	 * wrappers; fields of any other type and unknown properties are left untouched. An exception
	 * during conversion or set is printed, and the field keeps its previous value.
	 */
	private void fillBeanProperty(String property,Object value)
	{
		Class c2=this.getClass();
		Field field=ReflectUtils.getField(property,c2);
		if (field==null)
		{
			return;
		}
		field.setAccessible(true);
		try
		{
			if(field.getType()==int.class||field.getType()==Integer.class)
			{
				field.set(this, NumberUtils.toInt(value));
			}
			else if (field.getType()==String.class)
			{
				field.set(this, value);						
			}
			else if (field.getType()==boolean.class||field.getType()==Boolean.class)				
			{
				field.set(this, BooleanUtils.toBoolean(value));
			}
			else if (field.getType()==double.class||field.getType()==Double.class)				
			{
				field.set(this, NumberUtils.toDouble(value));
			}
			else if (field.getType()==float.class||field.getType()==Float.class)				
			{
				field.set(this, NumberUtils.toFloat(value));
			}
			else if (field.getType()==Date.class)				
			{
				// The cast requires a String value; a map passed to fill(HashMap) with a
				// non-String here throws, and that exception is caught and printed.
				field.set(this, DateUtils.toDate((String)value));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks only at direct child elements; each child's trimmed text becomes the value for the
	 * property named after the child.
	 */
	public Bean fill(Element c)
	{
		for (int i = 0; i < c.getChildren().size(); i++) {
			Element child=c.getChildren().get(i);
			String name = ConfigHelper.parseNodeToProperty(child.getName());
			if (name.equals("_id")) {
				name ="id";
			} 

			String value = child.getTextTrim();
			fillBeanProperty(name, value);
		}
		return this;
	}

	
	/**
	 * Walks the object's names by index and stringifies each value, so a nested object or array
	 * reaches fillBeanProperty as its JSON text. An error on one key is printed and the loop goes
	 * on to the next.
	 */
	public Bean fill(JSONObject c)
	{
		for (int i = 0; i < c.length(); i++) {			
			try {
				String prop=(String) c.names().get(i);
				String name = ConfigHelper.parseNodeToProperty(prop);
				if (name.equals("_id")) {
					name = "id";
				}
				if (c.has(prop))
				{
					Object ovalue=c.get(prop);
					String value=(ovalue!=null)?ovalue.toString():"";				
					fillBeanProperty(name, value);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return this;
	}
	
	/**
	 * Unlike the other overloads, passes each raw object without calling toString(), so
	 * fillBeanProperty's conversions receive the map's values directly.
	 */
	public Bean fill(HashMap<String,Object> c)
	{
		Object[] arr=c.keySet().toArray();
		for (int i = 0; i < c.keySet().size(); i++) {			
			try {
				String prop=(String) arr[i];
				String name = ConfigHelper.parseNodeToProperty(prop);
				if (name.equals("_id")) {
					name = "id";
				}
				fillBeanProperty(name, c.get(prop));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return this;
	}
}
