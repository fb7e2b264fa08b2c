// Stand-in for the Android host's part under Robolectric: it starts the server stand-in and the
// device's providers, creates the activities and services the app starts, runs the main looper,
// and reads or pictures what a screen shows. Used by the start command, tries and tests.
package com.alrorix.myambrogio.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrorix.myambrogio.server.StandInServer;
import com.android.vending.billing.BillingStandInService;

import stubs.device.MemoryProvider;

public class Host {

	private static StandInServer server;

	/** Starts the server stand-in once, on the port of the "ambrogio.base" setting, and the device's providers. */
	public static StandInServer start() {
		if (server == null)
			server = StandInServer.start(URI.create(System.getProperty("ambrogio.base")).getPort());
		Robolectric.setupContentProvider(MemoryProvider.class, "com.android.calendar");
		Robolectric.setupContentProvider(MemoryProvider.class, "com.android.contacts");
		// the installed app is signed, and the billing service binds to the stand-in
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BillingStandInService.class),
				Robolectric.setupService(BillingStandInService.class).onBind(null));
		// background work of AsyncTasks runs when queued; their results wait for the looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until nothing is left to do now. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, starts and shows the activity as the system would for that intent. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		settle();
		return c.get();
	}

	/** The next activity the app asked to start, launched; null when none. */
	@SuppressWarnings("unchecked")
	public static Activity next() throws ClassNotFoundException {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
			return null;
		return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Creates and starts each service the app asked to start. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent() == null)
				continue;
			Class<Service> type = (Class<Service>) Class.forName(intent.getComponent().getClassName());
			// Every start gets flags 0 and start id 1, whereas Android gives each start request
			// its own start id.
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
		settle();
	}

	/** The texts a screen shows, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Writes a PNG of the activity's window to target/screens/NAME.png. */
	public static File picture(Activity a, String name) throws Exception {
		View decor = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/screens", name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return out;
	}
}
