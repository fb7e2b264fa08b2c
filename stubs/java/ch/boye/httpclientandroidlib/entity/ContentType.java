// Stand-in for httpclientandroidlib's ContentType (not served by any registry): a MIME type and its
// charset, as Apache httpcore's.
package ch.boye.httpclientandroidlib.entity;

import java.nio.charset.Charset;

public final class ContentType {

	private final org.apache.http.entity.ContentType type;

	private ContentType(org.apache.http.entity.ContentType type) {
		this.type = type;
	}

	public static ContentType create(String mimeType, String charset) {
		return new ContentType(org.apache.http.entity.ContentType.create(mimeType, charset));
	}

	public String getMimeType() {
		return type.getMimeType();
	}

	public Charset getCharset() {
		return type.getCharset();
	}
}
