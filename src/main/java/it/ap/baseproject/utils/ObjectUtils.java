package it.ap.baseproject.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

public class ObjectUtils {

	/**
	 * Reads the whole input stream, prints its content and returns a new stream not consumed
	 * 
	 * @param is
	 * @return
	 */
    public static InputStream dumpInputStream(InputStream is) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	byte[] buffer = new byte[1024];
    	int len;
    	try {
    	    // Reads until read() returns -1. On a read error, the bytes read so far are still
    	    // printed and returned.
    	    while ((len = is.read(buffer)) > -1 ) {
    	    	baos.write(buffer, 0, len);
    	    }
    	    baos.flush();
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	// Decodes with the platform default charset, for printing only.
    	System.out.println(new String(baos.toByteArray()));
    	// The argument stream is consumed at this point, so callers must continue with the
    	// returned copy.
    	return  new ByteArrayInputStream(baos.toByteArray()); 
	}
	
    /**
     *  Utility method to dump all the properties of an object
     * @param o
     */
	public static void dump(Object o) {
		if (o == null) {
			System.out.println("Dump is null");
			return;
		}
		Field[] fields = ReflectUtils.getFields(o.getClass());
		try {
			// The try is outside the loop, so the first field that fails to read stops the rest of
			// the dump.
			for (Field field : fields) {
				field.setAccessible(true);
				Object value = field.get(o);
				System.out.println(field.getName() + "=" + value);
			}
		} catch (Exception eeee) {
			eeee.printStackTrace();
		}
		System.out.println("**FINE DUMP");
	}	

    
    /**
     * Converts a property name into a readable label
     * @param propertyName
     * @return
     */
    public static String getFieldName(String propertyName ){
    	// Example: "user.firstName" first becomes "User.first Name". Only the first dot is then
    	// used, giving "First Name User".
    	String res= "";
    	
    	for(int i=0; i < propertyName.length(); i++){
    		if(i==0) {
    			res += Character.toUpperCase(propertyName.charAt(i));
    		} else{
    			if(Character.isUpperCase(propertyName.charAt(i))){
    				res += " ";
    			}
    			res += propertyName.charAt(i);
    		}
    	}
    	if (res.indexOf(".") != -1){
    		String afterDot = res.substring(res.indexOf(".")+1);
    		afterDot = afterDot.substring(0, 1).toUpperCase() + afterDot.substring(1);
    		res = afterDot + " " + res.substring(0, res.indexOf("."));    		
    	}
    	return res;
    }
	
}
