/*
 * Checks event reminders, the good-morning and good-night greetings and push messages, from the
 * alarm or broadcast to the notification they post. Alarms go through AlarmManager and are fired
 * through Robolectric's shadow; the result is always read as notification id 1 and checked for
 * text, sound and the activity it opens. Settings are changed by rewriting the map
 * NotificheSettingsAct stores, which splash() must have written first. Events are inserted through
 * an adapter opened on the first event() call and closed by the tests that made events.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.core.receivers.AlarmReceiver;
import com.alrorix.myambrogio.core.receivers.EventAlarmReceiver;
import com.alrorix.myambrogio.core.receivers.EventThrower;
import com.alrorix.myambrogio.core.receivers.GmAlarmReceiver;
import com.alrorix.myambrogio.core.receivers.GnAlarmReceiver;
import com.alrorix.myambrogio.host.Host;
import com.alrorix.myambrogio.settings.NotificheSettingsAct;

import it.ap.baseproject.utils.AndroidUtils;

/** Job 13: event reminders, good morning and night, push messages. */
public class NotificationsTest extends AppTestCase {

	/**
	 * Null until the test's first event; the tests that make events close it at their end.
	 */
	private DbAdapter db;

	@Test
	public void eventAlarmPostsTheReminderThatOpensTheEvent() throws Exception {
		splash(); // voice and every family's alerts on
		signUp();
		// Thirty minutes ahead, family 2, with a track of its own.
		Event e = event("Visita dal dentista", 30, "buona_notte");
		e.scheduleAlarm(Host.app());
		ScheduledAlarm alarm = alarms(EventAlarmReceiver.class).get(0);
		// The alarm is set for the event time itself, to the millisecond.
		assertEquals(e.getDate().getTime(), alarm.triggerAtTime);
		shadowOf(alarmManager()).fireAlarm(alarm);
		Host.settle();
		Notification n = shadowOf(notifications()).getNotification(1);
		assertEquals("Visita dal dentista", shadowOf(n).getContentText());
		// The sound is the raw resource named by the track, compared as a string.
		assertEquals(raw(R.raw.buona_notte), "" + n.sound);
		// The notification's pending intent opens EventAct, and launching it with that intent
		// shows the event.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(EventAct.class.getName(), open.getComponent().getClassName());
		EventAct act = Host.launch(EventAct.class, open);
		assertTrue(Host.texts(act.getWindow().getDecorView()).contains("Visita dal dentista"));
		Host.picture(act, "EventFromReminder");
		db.close();
	}

	@Test
	public void reminderSoundFollowsTheVoiceSettingAndTheNextHoursLoad() throws Exception {
		// No account is signed up here, and reminders are posted all the same.
		splash();
		Event e = event("Farmaci", 30, "buona_notte");
		event("Visita", 60, null);
		// App.VAR_NUM_ORE hours plus thirty minutes lies just past the window of upcoming hours,
		// so this event is not counted.
		event("Analisi", 60 * App.VAR_NUM_ORE + 30, null); // beyond the window
		// With two events in the window the event's own track plays; AlarmReceiver and
		// EventAlarmReceiver are expected to agree.
		assertEquals(raw(R.raw.buona_notte), "" + fire(AlarmReceiver.class, e).sound);
		e.setTrack(null);
		// Without a track the system's default notification sound is used.
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, fire(EventAlarmReceiver.class, e).sound);
		event("Palestra", 90, null); // now VAR_NUM_EVENTI within the window: one shared voice
		// With three events in the window both receivers play the shared "appuntamenti" voice,
		// whatever the event's track.
		assertEquals(raw(R.raw.appuntamenti), "" + fire(AlarmReceiver.class, e).sound);
		e.setTrack("buona_notte");
		assertEquals(raw(R.raw.appuntamenti), "" + fire(EventAlarmReceiver.class, e).sound);
		setting("voice", "0");
		// With voice off the default sound wins even over the shared voice.
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, fire(AlarmReceiver.class, e).sound);
		db.close();
	}

	@Test
	public void doNotDisturbOrTheFamilyTurnedOffPostsNoReminder() throws Exception {
		splash();
		Event e = event("Farmaci", 30, "buona_notte");
		// "family_2" matches the events' family id 2; turning it off, or turning do-not-disturb
		// on, makes both receivers post nothing.
		setting("family_2", "0");
		assertNull(fire(EventAlarmReceiver.class, e));
		assertNull(fire(AlarmReceiver.class, e));
		setting("family_2", "1");
		setting("dnd", "1");
		assertNull(fire(EventAlarmReceiver.class, e));
		assertNull(fire(AlarmReceiver.class, e));
		setting("dnd", "0");
		assertNotNull(fire(AlarmReceiver.class, e));
		db.close();
	}

	@Test
	public void goodMorningAndNightGreetAndArmTheNextOne() throws Exception {
		splash(); // good morning at 9:00, good night at 21:00
		// One good-morning and one good-night alarm are armed.
		App.getScheduler(Host.app()).scheduleMessages();
		ScheduledAlarm gm = alarms(GmAlarmReceiver.class).get(0);
		assertNextAt(9, gm.triggerAtTime);
		assertNextAt(21, alarms(GnAlarmReceiver.class).get(0).triggerAtTime);

		shadowOf(alarmManager()).fireAlarm(gm);
		Host.settle();
		assertGreeting(R.string.settings_gm, R.raw.buon_giorno);
		// Firing the greeting arms the next good-morning alarm for the next 9:00.
		assertNextAt(9, alarms(GmAlarmReceiver.class).get(0).triggerAtTime);

		setting("gn", "0"); // the greeting due still shows, no next one is armed
		shadowOf(alarmManager()).fireAlarm(alarms(GnAlarmReceiver.class).get(0));
		Host.settle();
		assertGreeting(R.string.settings_gn, R.raw.buona_notte);
		// With good night off the due greeting is still shown, but no new good-night alarm
		// follows.
		assertTrue(alarms(GnAlarmReceiver.class).isEmpty());
	}

	@Test
	public void pushMessageBecomesANotificationThatOpensTheApp() throws Exception {
		splash();
		shadowOf(Host.app()).grantPermissions("com.google.android.c2dm.permission.SEND"); // the push service sends
		// The sound extra names a raw resource.
		Notification n = push("buon_giorno");
		assertEquals("Nuova offerta per te", shadowOf(n).getContentText());
		assertEquals(raw(R.raw.buon_giorno), "" + n.sound);
		assertEquals(SplashAct.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Without a sound extra the notification has no sound; an unknown name falls back to the
		// default.
		assertNull(push(null).sound);
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, push("suono_sconosciuto").sound);
		setting("voice", "0");
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, push("buon_giorno").sound);
		setting("dnd", "1");
		// With do-not-disturb on the push is still posted, only without sound.
		assertNull(push("buon_giorno").sound);
	}

	/** A push as the push service sends it (ordered); its notification once the receiver answered OK. */
	private Notification push(String sound) {
		// A one-element array, because the anonymous receiver can only write into a captured
		// object.
		final int[] result = new int[1];
		// The action plus the app's package as category addresses the push to this app.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(Host.app().getPackageName())
				.putExtra("message", "Nuova offerta per te");
		if (sound != null)
			push.putExtra("sound", sound);
		// The final receiver runs after the push receiver; it starts from RESULT_CANCELED, so an
		// OK result proves the receiver set it.
		Host.app().sendOrderedBroadcast(push, null, new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				result[0] = getResultCode();
			}
		}, null, Activity.RESULT_CANCELED, null, null);
		Host.settle();
		assertEquals(Activity.RESULT_OK, result[0]);
		// Earlier notifications are not cleared here, so this is the latest one posted under id 1.
		return shadowOf(notifications()).getNotification(1);
	}

	/** An event minutes ahead in family 2 with the given track. */
	private Event event(String name, int minutes, String track) {
		if (db == null)
			db = new DbAdapter(Host.app()).open();
		// Seconds and milliseconds are zeroed so the time is a whole minute: at 10:15:42.317, 30
		// minutes gives 10:45:00.000, which the alarm's trigger time must equal.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, minutes);
		Event e = new Event().setName(name).setMacrocategoriaId(2).setMacrocategoria("Salute").setCategoriaId(20)
				.setCategoria("Visite mediche").setAlert(1).setDurata(60)
				.setDate(c.getTime());
		e.setTrack(track);
		// The instance insertEvent returns is the one the tests use.
		return db.insertEvent(e);
	}

	/** Sends the reminder broadcast to the receiver registered in the manifest; the notification, or null. */
	private Notification fire(Class<? extends BroadcastReceiver> receiver, Event e) {
		// Clearing first means a null result can only mean that this broadcast posted nothing.
		notifications().cancelAll();
		// An explicit intent to the receiver class, carrying the event wrapped in an EventThrower
		// under "callable".
		Host.app().sendBroadcast(new Intent(Host.app(), receiver).putExtra("callable", new EventThrower().setEvent(e)));
		Host.settle();
		return shadowOf(notifications()).getNotification(1);
	}

	@SuppressWarnings("unchecked")
	private static void setting(String key, String value) {
		String file = NotificheSettingsAct.class.getName();
		// The map splash() stored is read back; if it was never stored, put fails.
		HashMap<String, String> values = (HashMap<String, String>) AndroidUtils.loadObject(Host.app(), file);
		values.put(key, value);
		AndroidUtils.storeObject(Host.app(), values, file);
	}

	private static void assertGreeting(int text, int sound) {
		Notification n = shadowOf(notifications()).getNotification(1);
		assertEquals(Host.app().getString(text), shadowOf(n).getContentText());
		assertEquals(raw(sound), "" + n.sound);
		assertEquals(SplashAct.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** The trigger is the next hour:00 to come. */
	private static void assertNextAt(int hour, long trigger) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(trigger);
		assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, c.get(Calendar.MINUTE));
		long ahead = trigger - System.currentTimeMillis();
		// 25 × 3600 × 1000 ms is 90,000,000 ms, the longest gap allowed.
		assertTrue(ahead > 0 && ahead <= 25 * 3600 * 1000L); // a day, or 25 hours across a clock change
	}

	private static String raw(int id) {
		// The resource URI built from the package name and the numeric id, the form the sound is
		// compared with.
		return "android.resource://" + Host.app().getPackageName() + "/" + id;
	}

	private static AlarmManager alarmManager() {
		return Host.app().getSystemService(AlarmManager.class);
	}

	private static NotificationManager notifications() {
		return Host.app().getSystemService(NotificationManager.class);
	}

}
