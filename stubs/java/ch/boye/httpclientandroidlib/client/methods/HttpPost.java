// Stand-in for httpclientandroidlib's HttpPost (not served by any registry): Apache httpclient's.
package ch.boye.httpclientandroidlib.client.methods;

public class HttpPost extends org.apache.http.client.methods.HttpPost {

	public HttpPost(String uri) {
		super(uri);
	}
}
