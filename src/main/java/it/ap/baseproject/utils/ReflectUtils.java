/*
 * Reflection helpers that read, write and inspect object members by name. Values can be read along
 * a dotted path, such as "user.creator", either recursively in getValue or by a loop in
 * getFieldValue; both resolve each name through getField, which tries public fields, then declared
 * fields, then the superclass chain. Other helpers test type ancestry, list fields and methods
 * through ArrayUtils.mergeArray, copy field values between objects, and call bean getters and
 * setters whose names are built by checkCase.
 */
package it.ap.baseproject.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 *  Set of utility for java reflection 
 * 
 */
public class ReflectUtils {
	/**
	 * Object o and name complete of method + property i.e.: user.creator
	 * @param o
	 * @param name
	 * @return
	 */
	public static Object getValue(Object o, String name) {
		
		Field field = null;
		Object result = null;
		try {
			if (o != null) {

				// Splits at the first dot only: for "user.creator" it reads field user of o, then
				// recurses with "creator" on that value. A null object at any level yields null.
				if (name.indexOf(".") != -1) {
					field = getField(name.substring(0, name.indexOf(".")), o.getClass());
					field.setAccessible(true);
					result = getValue(field.get(o), name.substring(name.indexOf(".") + 1));
				} else {
					field = getField(name, o.getClass());
					field.setAccessible(true);
					result = field.get(o);
				}
	
			}
		} catch (Exception eeee) {
			eeee.printStackTrace();

		}
		return result;
	}
	
	
	/**
	 * Indica se il campo ha l'annotazione indicata
	 * 
	 * @param o
	 * @param annotation
	 * @return boolean
	 */
	public static boolean hasAnnotation(Field o, Class annotation) {
		return o.isAnnotationPresent(annotation);
	}

	
	public static Class getClass(String cls) {
		Class c = null;
		try {
			 // Any loading failure is swallowed, so callers get null for an unknown class name.
			 c = Class.forName(cls);
			
		} catch (Exception e) {
		}
		return c;
	}
	

	/**
	 * Tells if src is clazz or implements or extends it, also through superclasses
	 * @param src
	 * @param clazz
	 * @return
	 */
	public static boolean hasInterface(Class src, Class clazz) {
		boolean hasInterface = false;
		// Tests equality first, then each interface recursively (covering super-interfaces), and
		// climbs the superclass chain only if nothing matched yet.
		if (src.equals(clazz)){
			hasInterface = true;
		}
		Class[] interfaces = src.getInterfaces();
		for(int i=0; interfaces != null && i<interfaces.length; i++){
			if(hasInterface(interfaces[i], clazz)){
				hasInterface = true;
			}
		}
		if(!hasInterface && src.getSuperclass() != null){
			hasInterface = hasInterface(src.getSuperclass(), clazz);
		}
		return hasInterface;
	}

	public static boolean hasSuperclasss(Class src, Class clazz) {
		// Only strict ancestors count: Integer against Number gives true, but Number against
		// Number gives false.
		return
		src.getSuperclass() != null && (src.getSuperclass().equals(clazz) ||
			hasSuperclasss(src.getSuperclass(), clazz));

	}
	

	public static Field[] getFields(Class clazz){
		// Declared fields come first, then public ones, then only the direct superclass's declared
		// fields; non-public fields of more distant ancestors are not listed.
		Field[] fields = (Field[]) ArrayUtils.mergeArray(clazz.getDeclaredFields(), clazz.getFields(), Field.class);
		if(!clazz.getSuperclass().equals(Object.class) ){
			fields = (Field[])ArrayUtils.mergeArray(fields, clazz.getSuperclass().getDeclaredFields(), Field.class); 
		}
		return fields;
	}

	public static Method[] getMethods(Class clazz){
		Method[] methods = (Method[]) ArrayUtils.mergeArray(clazz.getDeclaredMethods(), clazz.getMethods(), Method.class);
		if(!clazz.getSuperclass().equals(Object.class) ){
			methods = (Method[])ArrayUtils.mergeArray(methods, clazz.getSuperclass().getDeclaredMethods(), Method.class); 
		}
		return methods;
	}


	public static boolean isNumber(Field f) {
		// Only these six types count, so long, short or BigDecimal fields give false.
		return (
				f.getType().equals(Integer.class) ||
				f.getType().equals(int.class) ||
				f.getType().equals(Double.class) ||
				f.getType().equals(double.class) ||
				f.getType().equals(Float.class) ||
				f.getType().equals(float.class) 
				);
 		
	}		
	/**
	 * Looks up the field by name among public, declared and superclass fields.
	 * @return java.lang.reflect.Field
	 * @param name java.lang.String
	 */
	public static java.lang.reflect.Field getField(String name, Class clazz) {
		java.lang.reflect.Field field = null;
		try {
			// getField covers public fields, including inherited ones; getDeclaredField adds
			// non-public fields of this class.
			field = (clazz.getField(name));
		} catch (Exception e1) {
			try {
				field = (clazz.getDeclaredField(name));
			} catch (Exception ex) {
				// The recursion ends when a class has no superclass, which makes the result null.
				field = (clazz.getSuperclass() != null && !clazz.getSuperclass().equals(clazz )? getField(name, clazz.getSuperclass() ) : null);
			}
		}
		return field;
	}
	public static void copy(Object src, Object dest) {
		Field[] fields = getFields(src.getClass());
		try {
		for (Field f : fields) {
			f.setAccessible(true);
			// Each field has its own try, so one that can't be set on dest is skipped and the rest
			// are still copied.
			try{
				f.set(dest, f.get(src));
			} catch (Exception eeee){
				
			}
		}
		} catch (Exception eeee) {
			eeee.printStackTrace();
		}
		
	}
	public static Object getFieldValue(String fieldName, Object obj){
		String[] fieldNames = StringUtils.split(fieldName, ".");
		for(String name : fieldNames){
			// A null value partway along the path, or a name with no matching field, ends the walk
			// with null.
			if(obj == null){
				obj = null;
				break;
			}
			Field f = getField(name, obj.getClass());
			if(f == null) {obj = null; break;}
			f.setAccessible(true);
			try {
				obj = f.get(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	public static String getClassName(Object aClass) {
		return aClass.getClass().getSimpleName();
	}
	public static String[] getStringFields(Object aClass) {
		// Only this class's own declared fields are listed, not inherited ones.
		Field[] campi = aClass.getClass().getDeclaredFields();
		String[] campiStringa = new String[campi.length];
		for(int i=0; i < campi.length; i++){
			campiStringa[i] = campi[i].getName();
		}
		return campiStringa;
	}
	public static void setProperty(String name, Object target, Object value){
		Method metodo = null;
			String nameToUpperCase = checkCase(name);
				try {
					// The setter must take exactly the runtime class of value; a missing setter or
					// a failing call leaves target unchanged without any error.
					metodo = target.getClass().getMethod("set"+nameToUpperCase, value.getClass() );
				} catch (NoSuchMethodException e) {
				}
				if (metodo != null)
					try {
						metodo.invoke(target, value);
					} catch (Exception ecc) {
					}
	}

	public static String getProperty(String name, Object target){
		// Stays empty when no matching getter exists.
		String ritorno = new String();
		Method metodo = null;
		String nameToUpperCase = checkCase(name);
		try {
			metodo = target.getClass().getMethod("get"+nameToUpperCase, null);
		} catch (NoSuchMethodException e) {
		}
		if (metodo != null)
			try {
				ritorno = (String) metodo.invoke(target);
			} catch (Exception ecc) {
				ecc.printStackTrace();
			}
		return ritorno;
	}

	public static String checkCase(String name) {
		// "name" becomes "Name"; an empty name throws, because charAt(0) has no character to read.
		char firstLetter = name.charAt(0);
		if (Character.isLowerCase(firstLetter)) {
			name = name.substring(1, name.length());
			name = Character.toString(firstLetter).toUpperCase() + name;
		}
		return name;
	}

}
