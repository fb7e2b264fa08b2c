// Stand-in for Google Play services' CameraUpdate, not served by any registry: a change of the map's
// centre and/or zoom (null target or NaN zoom keep the current one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
