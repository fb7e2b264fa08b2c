// Stand-in for httpclientandroidlib's HttpClientBuilder (not served by any registry): builds an
// Apache httpclient client. It is a DefaultHttpClient, as the app's other posts use: on the host,
// Android's own older org.apache.http classes break the SSL set-up of Apache's HttpClientBuilder.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.client.HttpClient;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientBuilder {

	public static HttpClientBuilder create() {
		return new HttpClientBuilder();
	}

	@SuppressWarnings("deprecation")
	public HttpClient build() {
		return new HttpClient(new DefaultHttpClient());
	}
}
