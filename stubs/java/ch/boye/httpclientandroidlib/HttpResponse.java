// Stand-in for httpclientandroidlib's HttpResponse (not served by any registry): hands on to an
// Apache httpclient response.
package ch.boye.httpclientandroidlib;

/**
 * Only getEntity exists here, with no status line or headers.
 */
public class HttpResponse {

	private final org.apache.http.HttpResponse response;

	public HttpResponse(org.apache.http.HttpResponse response) {
		this.response = response;
	}

	public HttpEntity getEntity() {
		return response.getEntity() == null ? null : new HttpEntity(response.getEntity());
	}
}
