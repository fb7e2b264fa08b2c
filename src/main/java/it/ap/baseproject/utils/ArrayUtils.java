/*
 * Static helpers that convert, search, merge and print arrays, each working only on its arguments.
 */
package it.ap.baseproject.utils;

import java.lang.reflect.Array;

public class ArrayUtils {

	public static String[] toString(Object[] arr){
		String[] res =new String[arr.length];
		for (int i = 0; i < res.length; i++) {
			// Each element must be a String or null; any other type throws ClassCastException.
			res[i]=(String) arr[i];
		}
		return res;
	}
	
	public static int[] toInt(String[] arr){
		int[] res =new int[arr.length];
		for (int i = 0; i < arr.length; i++) {
			res[i]=NumberUtils.toInt(arr[i]);
		}
		return res;
	}
	
	/**
	 * Works reflectively on any array type, primitive ones included, comparing boxed elements;
	 * null elements are skipped, so searching for null gives -1.
	 */
	public static int indexOf(Object arr,Object toFind){
		for (int i = 0; i < Array.getLength(arr); i++) {
			if(Array.get(arr, i)!=null && Array.get(arr, i).equals(toFind)) return i;
		}
		return -1;
	}
	
	public static int indexOf(int[] intArr,final int value){
		if (intArr != null){
     		int pos = -1;
     		for(final int v: intArr){
     			pos++;
     			if (v == value){
     				return pos;
     			}
     		}
     	}
     	return -1;
    }
	
	/**
	 * clazz is the component type of the result; b follows a, so lengths 2 and 3 give a length-5
	 * array with b starting at index 2.
	 */
	public static Object mergeArray(Object a,Object b,Class clazz) {
	    int aL=Array.getLength(a);
	    int bL=Array.getLength(b);
	    Object arr =Array.newInstance(clazz, aL+bL);
	    System.arraycopy(a, 0, arr, 0, aL);
	    System.arraycopy(b, 0, arr, aL, bL);
	    return arr;
	}
	
	
	/**
	 * A separator follows every element, the last one included: {"a","b"} with "," gives "a,b,",
	 * and a null array gives "".
	 */
	public static String dumpArray(String[] array, String separator) {
		String result="";
		if (array != null){
			for(String string : array){
				result+=string+separator;
			}
		}
		return result;
	}
	
	public static Integer[] fromStringArray(String[] values){
	  	Integer[] results = new Integer[values.length];
	    int i = 0;
	    for (String value : values)
	    	results[i++] = Integer.parseInt(value);
	    return results;
	}
}
