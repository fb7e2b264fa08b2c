// Stand-in for httpclientandroidlib's HttpClient (not served by any registry): hands on to an
// Apache httpclient client.
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;

import java.io.IOException;

public class HttpClient {

	private final org.apache.http.client.HttpClient client;

	public HttpClient(org.apache.http.client.HttpClient client) {
		this.client = client;
	}

	/**
	 * Takes only an HttpPost, where the real client takes any HttpUriRequest.
	 */
	public HttpResponse execute(HttpPost post) throws IOException {
		return new HttpResponse(client.execute(post));
	}
}
