/*
 * Parses loose boolean text: toBoolean accepts "on", "true" and "1" exactly and "si" in any case,
 * so "True" gives false; isBoolean accepts true or false in any case.
 */
package it.ap.baseproject.utils;

public class BooleanUtils {
	
	public static boolean toBoolean(Object str){
		return toBoolean(str.toString());
	}
	
	public static boolean toBoolean(String str){
		return (str!=null && ( str.equals("on")||str.equals("true") || str.equalsIgnoreCase("si")||str.equals("1")));
	}
	
	public static boolean isBoolean(String src){
		return src!=null && (src.equalsIgnoreCase("true") || src.equalsIgnoreCase("false"));
	}
}
