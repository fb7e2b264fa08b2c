/*
 * Fetches an http resource into a caller's stream or as UTF-8 text, reporting any failure as false
 * or an empty string instead of an exception.
 */
package it.ap.baseproject.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

	/**
	 * Body of the page as UTF-8 text, "" when it cannot be fetched.
	 */
	public static String getPage(String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A failed fetch may already have written part of the body into out; that partial text is
		// thrown away.
		if (!getFile(url, out))
			return "";
		try {
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Copies the body of url into out, which is left open. True once the whole body is copied;
	 * false on any failure, an http error status included.
	 */
	public static boolean getFile(String url, OutputStream out) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// getInputStream throws for an http error status, so such a response ends up in the
			// catch and yields false.
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on success and on failure alike.
			if (conn != null)
				conn.disconnect();
		}
	}
}
