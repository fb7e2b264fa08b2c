// Stand-in for httpclientandroidlib's HttpEntity (not served by any registry): an Apache httpcore
// entity, wrapped.
package ch.boye.httpclientandroidlib;

import org.apache.http.entity.HttpEntityWrapper;

public class HttpEntity extends HttpEntityWrapper {

	public HttpEntity(org.apache.http.HttpEntity wrapped) {
		super(wrapped);
	}
}
