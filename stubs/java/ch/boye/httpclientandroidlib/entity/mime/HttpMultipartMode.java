// Stand-in for httpclientandroidlib's HttpMultipartMode (not served by any registry): names
// Apache httpmime's mode of the same name.
package ch.boye.httpclientandroidlib.entity.mime;

/**
 * Only BROWSER_COMPATIBLE exists here; the real enum also has STRICT.
 */
public enum HttpMultipartMode {
	BROWSER_COMPATIBLE
}
