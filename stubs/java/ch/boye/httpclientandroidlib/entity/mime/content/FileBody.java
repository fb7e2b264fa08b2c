// Stand-in for httpclientandroidlib's FileBody (not served by any registry): Apache httpmime's.
package ch.boye.httpclientandroidlib.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
