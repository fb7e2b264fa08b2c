// Stand-in for Google Play services' Marker, not served by any registry: a marker added to the
// stand-in GoogleMap, which reads its title and snippet for the marker's row.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String title;
	private final String snippet;

	/**
	 * The position is dropped; the real Marker keeps it.
	 */
	public Marker(MarkerOptions options) {
		title = options.title;
		snippet = options.snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
