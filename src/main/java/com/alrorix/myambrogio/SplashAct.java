/*
 * Runs the launch screen: it makes sure the device has a push registration, then makes sure the
 * product catalogue is cached, and then opens WelcomeAct. onCreate reads the stored registration
 * id. When that id is empty, registerBackground gets a new one off the main thread, reports it to
 * the server and saves it, and only then calls continueSplash. continueSplash starts
 * AmbrogioService and walks a chain of XML requests for families, categories and subcategories.
 * Each callback stores its list and fires the next request. endSplash closes the initializing mask
 * that continueSplash opened, so every path that opens it also ends it.
 */
package com.alrorix.myambrogio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alrorix.myambrogio.core.AmbrogioService;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;
import it.ap.baseproject.utils.NetUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom2.Document;

public class SplashAct extends Activity {

	/**
	 * Sender id passed to gcm.register; the registration obtained is tied to it.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Preference key under which the app version code of the saved registration is kept.
	 */
	private static final String PROPERTY_APP_VERSION = "1";
	/**
	 * Seven days: 1000 × 3600 × 24 × 7 = 604,800,000 ms, computed in int arithmetic, which stays
	 * below Integer.MAX_VALUE before widening to long.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;
	/**
	 * Preference key for the absolute time, in epoch milliseconds, after which the saved
	 * registration counts as expired.
	 */
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

	private final static String TAG = "GCMDemo";

	private GoogleCloudMessaging gcm;
	private AtomicInteger msgId = new AtomicInteger();
	private Context context;

	DialogMask mask;

	/**
	 * An empty string means there is no usable registration; the background task replaces it when
	 * a new id is obtained.
	 */
	private String regid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		context = getApplicationContext();
		regid = getRegistrationId(context);
		gcm = GoogleCloudMessaging.getInstance(this);

		// An id that is missing, stale or expired comes back empty and sends startup through
		// registration first; in both branches continueSplash runs exactly once, either here or
		// from onPostExecute.
		if (regid.length() == 0) {
			registerBackground();
		} else {
			continueSplash();
		}

	}

	/**
	 * Must run on the main thread, because it creates dialogs and starts the request chain.
	 */
	private void continueSplash() {
		Intent myIntent = new Intent(getApplicationContext(), AmbrogioService.class);
		startService(myIntent);

		mask = new DialogMask(this, getString(R.string.initializing));
		mask.start(null);

		SearchList<Selectable> macroList = App.getFamilies(this);
		SearchList<Selectable> cateList = App.getCategories(this);
		SearchList<Selectable> subList = App.getSubCategories(this);
		// Only the first missing list decides where the chain starts, and every later list is
		// fetched again. For example, with families cached but categories missing,
		// _onLoadFamilies(null) stores nothing and requests categories, and that callback then
		// requests subcategories even if they were already cached.
		if (macroList == null) {
			// The callback is named by a string, so renaming _onLoadFamilies or its sibling
			// callbacks breaks the chain without a compile error.
			new PostXmlTask(App.Config.URL_FAMILIES).addParam("ln", AndroidUtils.getLanguage()).setVerbose(App.DEBUG)
					.setAsync(true).setMask(new DialogMask(this, getString(R.string.loading)))
					.execute(this, "_onLoadFamilies");
		} else if (cateList == null) {
			_onLoadFamilies(null);
		} else if (subList == null) {
			_onLoadCategories(null);
		} else {
			endSplash();
		}
	}

	/**
	 * The context argument is ignored; the preferences file is named after this activity's simple
	 * class name, so renaming the class loses the saved registration.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(SplashAct.this.getClass().getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// Version code of the installed package; a failed lookup is rethrown unchecked.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void setRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);

		// The expiry is stored as an absolute time: saved at time T, the registration counts as
		// expired after T + 604,800,000 ms.
		long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		// commit writes synchronously, which is acceptable here because this runs from
		// doInBackground.
		editor.commit();
	}

	private void registerOnFreeApp(String regid) {
		// The new token and the current language go to the server as a GET request; the response
		// is ignored.
		String url = App.Config.BASE + "index.php?format=jax&module=APN&view=App&task=storeDevice&_force=1&force=1&ln="
				+ AndroidUtils.getLanguage() + "&device_type=2&token=" + regid;
		NetUtils.getPage(url);
	}

	private void registerBackground() {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... arg0) {
				String msg = "";
				try {
					// Gets the instance from the application context if onCreate has not set one
					// yet.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration id=" + regid;

					// The server is told before the id is saved; if register throws IOException,
					// nothing is saved, so the next start tries again.
					registerOnFreeApp(regid);

					// Persist the regID - no need to register again.
					setRegistrationId(context, regid);
				} catch (IOException ex) {
					// The message is only returned; onPostExecute ignores it, and startup
					// continues without a registration.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Runs on the main thread once the background work has finished, whether it
				// succeeded or failed.
				continueSplash();
			}
		}.execute(null, null, null);
	}

	/**
	 * Gets the stored registration id for application on GCM service.
	 * 
	 * @return registration id, or empty string if it is missing, the app
	 *         version changed or the registration expired.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.v(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, the registration id must be cleared
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// The Integer.MIN_VALUE default makes a record saved without a version count as changed.
		if (registeredVersion != currentVersion || isRegistrationExpired()) {
			Log.v(TAG, "App version changed or registration expired.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Checks if the registration has expired.
	 */
	private boolean isRegistrationExpired() {
		final SharedPreferences prefs = getGCMPreferences(context);
		// checks if the information is not stale
		long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		// A missing expiry reads as -1, so the current time is always greater and the registration
		// counts as expired.
		return System.currentTimeMillis() > expirationTime;
	}

	@SuppressWarnings("unchecked")
	public void _onLoadFamilies(Document doc) {
		// A null document, as passed by continueSplash when families are already cached, skips
		// storing and only moves the chain on.
		if (doc != null) {
			SearchList<Selectable> macroList = (SearchList<Selectable>) ConfigHelper.getBeanArray(
					doc.getRootElement(), Selectable.class, this);

			// Cached under "families.list"; categories and subcategories follow below under their
			// own file names.
			AndroidUtils.storeObject(this, macroList, "families.list");
		}
		new PostXmlTask(App.Config.URL_CATEGORIES).addParam("ln", AndroidUtils.getLanguage()).setVerbose(App.DEBUG)
				.setAsync(true).setMask(new DialogMask(this, getString(R.string.loading)))
				.execute(this, "_onLoadCategories");
	}

	@SuppressWarnings("unchecked")
	public void _onLoadCategories(Document doc) {
		if (doc != null) {
			SearchList<Selectable> cateList = (SearchList<Selectable>) ConfigHelper.getBeanArray(
					doc.getRootElement(), Selectable.class, this);

			AndroidUtils.storeObject(this, cateList, "categories.list");
		}
		new PostXmlTask(App.Config.URL_SUBCATEGORIES).addParam("ln", AndroidUtils.getLanguage()).setVerbose(App.DEBUG)
				.setAsync(true).setMask(new DialogMask(this, getString(R.string.loading)))
				.execute(this, "_onLoadSubCategories");
	}

	@SuppressWarnings("unchecked")
	public void _onLoadSubCategories(Document doc) {
		if (doc != null) {
			System.out.println("doc!=null");
			SearchList<Selectable> subList = (SearchList<Selectable>) ConfigHelper.getBeanArray(doc.getRootElement(),
					Selectable.class, this);
			AndroidUtils.storeObject(this, subList, "subcategories.list");
		}
		// endSplash runs even when the document is null, so the last step never leaves the splash
		// hanging.
		endSplash();
	}

	private void endSplash() {
		// Closes the initializing mask; finish then removes the splash, so pressing back from
		// WelcomeAct does not return here.
		mask.end();
		startActivity(new Intent(this, WelcomeAct.class));
		finish();
	}

}
