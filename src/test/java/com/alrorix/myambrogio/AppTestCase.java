/*
 * Base for the app's Robolectric tests. Before each test it restarts Host and signs out of the
 * social and billing services so no sign-in carries over between tests. It also gives helpers that
 * read and type into views, tap save, read the latest alert and list the armed alarms. splash runs
 * the start-up screens, and signUp registers and logs in a new account; tests usually call them in
 * that order to reach a signed-in state.
 */
package com.alrorix.myambrogio;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrorix.myambrogio.bean.User;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.host.Host;
import com.android.vending.billing.BillingStandInService;
import com.facebook.Session;

import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.TaskCallback;

import org.brickred.socialauth.android.SocialAuthAdapter;
import org.jdom2.Document;

/** The host, the server stand-in and the device's providers for each test, with nobody signed in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

	/**
	 * Counts across the whole run, so every sign-up email gets a different number.
	 */
	private static int accounts;

	@Before
	public void startHost() {
		Host.start();
		Session.signOut();
		SocialAuthAdapter.signOut();
		BillingStandInService.setPaid(false);
		// These static fields on App outlive a single test, so they are cleared with the sign-ins.
		App.locationClient = null;
		App.currentUser = null;
		App.fbuser = null;
	}

	/** The start job: SplashAct fetches and caches the catalogue, then opens WelcomeAct. */
	protected WelcomeAct splash() throws Exception {
		Host.launch(SplashAct.class, new Intent(Intent.ACTION_MAIN));
		// Services are started after the launch. The activity that follows is then cast to
		// WelcomeAct, so any other next activity fails with a ClassCastException.
		Host.startServices();
		return (WelcomeAct) Host.next();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The message of the latest alert. */
	protected static String message() {
		// Only the newest dialog is read, so an earlier alert's message is lost once another one
		// opens.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps the first header button on the right (Salva on forms) and lets the app answer. */
	protected static void save(Activity a) {
		((ViewGroup) a.findViewById(R.id.icons_dx)).getChildAt(0).performClick();
		Host.settle();
	}

	/** The alarms armed for a receiver. */
	protected static List<ScheduledAlarm> alarms(Class<?> receiver) {
		List<ScheduledAlarm> res = new ArrayList<ScheduledAlarm>();
		// An alarm belongs to receiver when the intent saved in its PendingIntent names that class
		// as its component.
		for (ScheduledAlarm a : shadowOf(Host.app().getSystemService(AlarmManager.class)).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
				res.add(a);
		return res;
	}

	/** A new account on the server stand-in, logged in through App.login as LoginAct does. */
	protected User signUp() {
		// For example, the third sign-up of a run gets a local part starting utente3., followed by
		// the current nanoTime.
		String email = "utente" + (++accounts) + "." + System.nanoTime() + "@example.com";
		// A one-slot array lets the anonymous callback hand the reply out. Reading it below relies
		// on the callback having run during execute, which is what setAsync(false) is set for.
		final Document[] doc = new Document[1];
		new PostXmlTask(App.Config.URL_REGISTER).addParam("firstname", "Mario").addParam("lastname", "Rossi")
				.addParam("email", email).addParam("password", "segreta").setAsync(false)
				.setCallback(new TaskCallback<Document>() {
					public void callback(Document d) {
						doc[0] = d;
					}
				}).execute();
		// The userInfo element of the reply is mapped onto a User, and that user is then logged
		// in.
		User u = (User) ConfigHelper._fillObject(doc[0].getRootElement().getChild("userInfo"), User.class, Host.app());
		App.login(Host.app(), u);
		return u;
	}
}
