// Stand-in for httpclientandroidlib's EntityUtils (not served by any registry): hands on to Apache
// httpcore's.
package ch.boye.httpclientandroidlib.util;

import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.IOException;

public final class EntityUtils {

	public static String toString(HttpEntity entity) throws IOException {
		return org.apache.http.util.EntityUtils.toString(entity);
	}
}
