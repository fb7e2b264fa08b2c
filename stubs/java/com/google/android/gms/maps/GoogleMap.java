// Stand-in for Google Play services' GoogleMap, not served by any registry. A plain map: a header
// line shows the camera (centre, zoom) and, when enabled, the device's last known position; below
// it one clickable row per marker shows its title and snippet, and tapping a row fires the
// info-window listener with that marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnInfoWindowClickListener infoWindowListener;
	private boolean myLocationEnabled;
	private LatLng target;
	private float zoom = 2;
	private LinearLayout list;
	private TextView header;

	GoogleMap() {
	}

	void attach(LinearLayout list) {
		this.list = list;
		list.removeAllViews();
		header = new TextView(list.getContext());
		header.setPadding(16, 8, 16, 8);
		list.addView(header);
		for (Marker m : markers) {
			addRow(m);
		}
		showCamera();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		showCamera();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		if (list != null) {
			addRow(m);
		}
		return m;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		showCamera();
	}

	public void animateCamera(CameraUpdate update) {
		// No animation: the camera jumps at once, as moveCamera does.
		moveCamera(update);
	}

	private void addRow(final Marker marker) {
		TextView row = new TextView(list.getContext());
		row.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
		row.setPadding(16, 16, 16, 16);
		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowListener != null) {
					infoWindowListener.onInfoWindowClick(marker);
				}
			}
		});
		list.addView(row);
	}

	private void showCamera() {
		if (header == null) {
			return;
		}
		String s = "Centro: " + (target == null ? "-" : target.latitude + ", " + target.longitude) + " - zoom " + zoom;
		// The position is read only when the camera or this setting changes, and is not followed
		// as the device moves, unlike the real map's my-location layer.
		if (myLocationEnabled) {
			LocationManager lm = (LocationManager) header.getContext().getSystemService(Context.LOCATION_SERVICE);
			Location l = lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null && lm != null) {
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			s += "\nLa tua posizione: " + (l == null ? "sconosciuta" : l.getLatitude() + ", " + l.getLongitude());
		}
		header.setText(s);
	}
}
