/*
 * Turns a whole InputStream into a String. It copies the data in 1024-byte chunks into memory and
 * decodes only once at the end, so a multi-byte character split across two chunks still decodes
 * intact.
 */
package it.ap.baseproject.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileSystemUtils {

	/**
	 * Reads the stream to its end and closes it. Bytes are decoded with the platform default
	 * charset, the one AndroidUtils.storeString writes with.
	 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		try {
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray());
	}
}
