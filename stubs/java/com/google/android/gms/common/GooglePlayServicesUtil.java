// Stand-in for Google Play services' GooglePlayServicesUtil, not served by any registry. The
// stand-in services are part of the app, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// Always a dialog here; the SDK's gives null for codes the user cannot resolve.
		return new AlertDialog.Builder(activity)
				.setMessage("Servizi Google Play non disponibili (errore " + errorCode + ")")
				.setPositiveButton("Ok", null)
				.create();
	}
}
