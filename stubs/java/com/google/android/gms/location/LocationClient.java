// Stand-in for Google Play services' LocationClient, not served by any registry. It hands on to the
// device's LocationManager: the last location is the last known one of GPS, then of the network.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private LocationManager manager;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.context = context.getApplicationContext();
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			// 1: no location service on this device, nothing can resolve it
			failedListener.onConnectionFailed(new ConnectionResult(1, null));
		} else {
			// onConnected runs inside connect() here; the real client calls it back later,
			// asynchronously.
			callbacks.onConnected(null);
		}
	}

	public void disconnect() {
		manager = null;
	}

	public boolean isConnected() {
		return manager != null;
	}

	public Location getLastLocation() {
		// Null when not connected, where the real client throws IllegalStateException.
		if (manager == null) {
			return null;
		}
		Location l = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return l != null ? l : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
