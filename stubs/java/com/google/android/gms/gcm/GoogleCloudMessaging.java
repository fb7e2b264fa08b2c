// Stand-in for Google Play services' push registration client (GoogleCloudMessaging), not served by
// any registry. It gives each install a registration id made on the device: the package name and
// the sender ids mixed with a random id kept in the install's preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * No network is used, so it never fails with SERVICE_NOT_AVAILABLE, and one install and sender
	 * list always give one id.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
		String install = prefs.getString("install_id", null);
		if (install == null) {
			install = UUID.randomUUID().toString();
			prefs.edit().putString("install_id", install).commit();
		}
		String key = context.getPackageName() + "|" + TextUtils.join(",", senderIds) + "|" + install;
		return UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
	}
}
