// Stand-in for httpclientandroidlib's MultipartEntityBuilder (not served by any registry): hands on
// to Apache httpmime's builder.
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;

public class MultipartEntityBuilder {

	private final org.apache.http.entity.mime.MultipartEntityBuilder builder = org.apache.http.entity.mime.MultipartEntityBuilder.create();

	public static MultipartEntityBuilder create() {
		return new MultipartEntityBuilder();
	}

	public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
		builder.setMode(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()));
		return this;
	}

	public MultipartEntityBuilder addPart(String name, FileBody body) {
		builder.addPart(name, body);
		return this;
	}

	public MultipartEntityBuilder addTextBody(String name, String text) {
		builder.addTextBody(name, text);
		return this;
	}

	public MultipartEntityBuilder addTextBody(String name, String text, ContentType type) {
		builder.addTextBody(name, text, org.apache.http.entity.ContentType.create(type.getMimeType(), type.getCharset()));
		return this;
	}

	public HttpEntity build() {
		return new HttpEntity(builder.build());
	}
}
