package it.ap.baseproject.utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtils {

    /**
     * Sostituisco i caratteri speciali di Word in una stringa
     *
     * @param value
     * @return
     */
    public static String parseWordChars(String value) {
        // Replaces the en dash with '-' and the right single quote with an apostrophe. Neither has
        // a special meaning in a regex.
        return (value == null || value == "" ? "" : value.replaceAll("–", "-").replaceAll("’", "'"));
    }
    
    public String getJarfileName(Class clazz) {

        // Create a URL
        URL outputURL =
            clazz.getProtectionDomain().getCodeSource().getLocation();

        // Get the location from the URL
        String outputString = outputURL.toString();
        int index1 = outputString.indexOf(":");
        int index2 = outputString.lastIndexOf(":");

        // Checking to see if this is an exploded war
        String[] parseString = null;
        // More than one colon means a drive letter follows, e.g. "file:/C:/lib/a.jar" gives
        // "C:/lib/a.jar". "file:/opt/a.jar" keeps its slash and gives "/opt/a.jar". The whole path
        // is returned, not just the file name.
        if(index1 != index2){
            parseString = outputString.split("file:/");
        }
        else{
            parseString = outputString.split("file:");
        }

        // Return the jar name
        return parseString[1];
    }
    /**
	 * Effettua il replace di una stringa con un altra
	 * 
	 * @param src
	 *            La sorgente
	 * @param find
	 *            La stringa da trovare
	 * @param repl
	 *            La stringa da sostituire
	 * @return la stringa con le sostituzioni
	 */
	public static String replaceAll(String src, String find, String repl) {
		if (src != null) {
			int i = -1;
			while (true) {
				// Matching is literal, not a regex: replaceAll("a.b", ".", "-") gives "a-b". A
				// null src returns null.
				i = src.indexOf(find, i + 1);
				if (i >= 0) {
					src = src.substring(0, i) + repl
							+ src.substring(i + find.length());
					i += repl.length() - find.length();
				} else {
					break;
				}
			}
			return src;
		} else {
			src = null;
			return src;
		}
	}
	
	public static void main(String args[]){
		System.out.println(wordWrap("questa bella prova è stata fatta utilizzando un testo di prova",20));
	}
	
	public static String wordWrap(String str, int chr) {
		int pos = -1,lastPos=-1;
		while (true) {
			pos = str.indexOf(" ", pos+1);
			if (pos >= 0) {				
				// Breaks at the first space lying more than chr characters past the previous
				// break. Words are never cut, and every line but the last has at least chr
				// characters. With chr 20, the sample in main() breaks after "è".
				if (pos-lastPos>chr){
					str = str.substring(0, pos) + "\n" + str.substring(pos+1);
					lastPos = pos;
				}
			} else {
				break;
			}
		}
		return str;
	}
	
	/**
	 * Visualizza l'enumeration
	 * @param enumeration
	 */
	public static void dumpEnumeration(Enumeration enumeration){
		while(enumeration.hasMoreElements()) {
			System.out.println(enumeration.nextElement());
		}
	}
	
	/**
	 * Indica se la stringa è contenuta con token
	 * @param str
	 * @param token
	 * @param toSearch
	 * @return
	 */
	public static boolean contains(String str, String token, String toSearch) {
		// Wrapping both sides in token matches whole items only: contains("a,bc", ",", "b") is
		// false, while "bc" is true.
		return (token+str+token).indexOf(token+toSearch+token) != -1;
	}
	
	/**
	 * Implode funzione che prende tutte le stringhe di una lista e le unisce con glue
	 * @param glue
	 * @param pieces
	 * @return
	 */
	public static String implode(String glue, List<String> pieces) {
	   String res = "";
	   for (String s : pieces) {
	      // Glue is added only once res is non-empty, so leading empty pieces leave no separator.
	      if (!res.equals("")) res += glue;
	      res += s;
	   }
	   return res;
	}
	
	private static int deep = 0;

	public static void dump(Object... o) {
		Field[] fields = null;
		// Values of java.* classes (boxed numbers, strings, dates, lists...), values with no declared
		// fields and null are printed as name = value. The second argument serves as the name,
		// otherwise the value's type name; other values are recursed into, each field labelled with
		// its name.
		if(o[0] != null && !o[0].getClass().getName().startsWith("java.")) fields = o[0].getClass().getDeclaredFields();
		if (fields == null || fields.length == 0) {
			if (o.length > 1) {
				print(o[1].toString(), o[0]);
			} else {
				print(o[0] == null ? "null" : o[0].getClass().getName(), o[0]);
			}
		} else {
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					dump(field.get(o[0]), field.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private static void print(String name, Object value) {
		for (int i = 0; i < deep; i++) {
			System.out.println("\t");
		}
		System.out.printf("%s = %s%n", name, value);
	}

	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			// Emits the high nibble and then the low one, e.g. byte 0x3c gives "3c"; the output is
			// twice as long as the input.
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	public static String SHA1(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 uses one byte per char, so text.length() equals the byte count. Chars outside
		// that set are encoded as '?'. The digest is 20 bytes, which is 40 hex chars.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}
	
	public String formatLabel(Object value) {
		// Booleans become "Sì"/"No", and dates use the default locale's short format. A null value
		// throws.
		return (value instanceof Date?DateFormat.getDateInstance(DateFormat.SHORT).format(value):
			(value.getClass() == Boolean.TYPE || value instanceof Boolean? (((Boolean)value).booleanValue()?"Sì":"No"):value.toString())
		);
	}
	/**
	 * Simulo lo split senza espressioni regolari
	 */
	public static String[] split(String source, String token){
		String[] result;
		if(source != null) {
			// Sizing to occurrences+1 keeps empty parts: split("a,,b", ",") gives ["a","","b"]. A
			// null source gives an empty array.
			result = new String[contaOccorrenze(source, token)+1];
			int x=-1,y=0;
			for( int i=0; i<result.length; i++){
				x = source.indexOf(token, y);
				if(x== -1){
					result[i] = source.substring(y);
					break;
				}
				result[i] = source.substring(y, x);
				y+=result[i].length()+token.length();
			}
		}
		else{
			result = new String[0];
		}
		return result;
	}
	
	public static int contaOccorrenze(String source, String str){
		int x=-1, i=0;
		// The search resumes after each match, so overlapping matches are not counted: ("aaa", "aa")
		// gives 1, as split cuts it.
		while((x = source.indexOf(str, x+1)) != -1){
			i++;
			x += str.length()-1;
		}
		return i;
	}

	public static String[] splitTokenizer(String string, String separator){
		// Each char of separator is a delimiter and empty tokens are dropped, unlike split.
		StringTokenizer tokenizer = new StringTokenizer(string, separator);
		String[] result = new String[tokenizer.countTokens()];
		for(int count = 0; tokenizer.hasMoreTokens(); count++){
			result[count]=tokenizer.nextToken();
		}
		return result;
	}
	
	/**
	 * Spezza una stringa in tanti caratteri quanti sono quelli contenuti
	 * 
	 * @param source
	 *            La sorgente
	 * @return
	 */
	public static String[] splitChars(String source) {
		String[] strArray;
		char[] charArray = source.toCharArray();
		strArray = new String[charArray.length];
		int count = 0;
		for (char tc : charArray) {
			strArray[count++] = tc + "";
		}
		return strArray;
	}
	
	/**
	 * Capitalizza la stringa che gli viene passata
	 * @param source
	 * @return
	 */
	public static String capitalizeAll(String source) {
		String result = "";
		String[] strings = split(source, " ");
		for (String recur : strings) {
			// One-letter words are lowercased: "IL cane A" becomes "Il Cane a".
			if (recur.length() > 1) {
				recur = recur.substring(0, 1).toUpperCase() + recur.substring(1).toLowerCase();
			} else {
				recur = recur.toLowerCase();
			}
			result += recur + " ";
		}
		return result.substring(0, result.length() - 1);
	}

	/**
	 * Metodo fatto per quotare la stringa
	 * 
	 * @param str La stringa da quotare
	 * @return String
	 */
	public static String quot(String str) {
		// Puts a backslash before each single quote: "l'uomo" becomes "l\'uomo".
		return str.replaceAll("\\'", "\\\\'");
	}
    // Returns hex String representation of byte b
    public static String byteToHex(byte b) {
      char hexDigit[] = {
         '0', '1', '2', '3', '4', '5', '6', '7',
         '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
      };
      // Masking with 0x0f after the shift discards sign bits, so (byte) 0xFF gives "ff".
      char [] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
      return new String(array);
   }
}
