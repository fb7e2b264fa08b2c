/*
 * Robolectric tests of AmbrogioService. After a sign-up with stored credentials, a restart must
 * log the user in again and arm the event, good-morning and good-night alarms. On each idled
 * minute the service must send unsent events, friends and favourite companies to the server, and
 * it must hold back while the network, the backup setting or the login is missing. The @Before
 * method runs each AsyncTask's background work on its own joined thread, so a test can read the
 * server as soon as minute() returns. Each test opens db after signUp(), and event() and count()
 * need it open.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.Friend;
import com.alrorix.myambrogio.bean.PendingAction;
import com.alrorix.myambrogio.bean.ShoppingItem;
import com.alrorix.myambrogio.bean.User;
import com.alrorix.myambrogio.core.AmbrogioService;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.core.receivers.EventAlarmReceiver;
import com.alrorix.myambrogio.core.receivers.GmAlarmReceiver;
import com.alrorix.myambrogio.core.receivers.GnAlarmReceiver;
import com.alrorix.myambrogio.host.Host;
import com.alrorix.myambrogio.server.StandInServer;
import com.alrorix.myambrogio.settings.BackupSettingsAct;

import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.utils.AndroidUtils;

import org.jdom2.Element;

/** Job 12: AmbrogioService logs in again, arms the alarms and backs up once a minute. */
public class ServiceTest extends AppTestCase {

	/**
	 * Host.start() starts the server only on its first call and returns that same server
	 * afterwards, so every test reads it through records() keyed by user id.
	 */
	private StandInServer server;
	private DbAdapter db;

	/** On a device the backup's AsyncTask works off the main thread: run it on its own thread, waited for. */
	@Before
	public void backgroundOnItsOwnThread() {
		server = Host.start();
		// This replaces the inline executor that Host.start() installs, so it must follow that
		// call. The work leaves the main thread as on a device, yet execute() returns only once
		// the work is done.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			Thread t = new Thread(r);
			t.start();
			try {
				// There is no timeout, so a pass that never ends hangs the test; the last test
				// installs a bounded join instead.
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void serviceLogsInAgainArmsTheAlarmsAndBacksUpEachMinute() throws Exception {
		splash();
		User u = signUp();
		db = new DbAdapter(Host.app()).open();
		Event shop = event(9, 97, "Spesa del sabato", 24, 0);
		db.insertShoppingItem(new ShoppingItem().setEventId(shop.getId()).setItemId(3).setItem("Latte").setQty(2));
		Event trip = event(8, 80, "Viaggio a Roma", 48, 0);
		db.insertShoppingItem(new ShoppingItem().setEventId(trip.getId()).setItemId(7).setItem("Passaporto").setQty(1));
		// Recurrence 3 makes event() set an end 22 days after the start; after the backup, three
		// rows with parent_id > 0 are expected to remain unstored.
		Event series = event(2, 20, "Visita", 72, 3); // weekly for three weeks
		Friend luca = db.insertFriend(new Friend().setName("Luca Bianchi").setPhone("3331234567").setEmail("luca@example.com"));
		new Azienda().setId(4).setName("Farmacia Centrale").addFavorite(Host.app());
		backup("1");

		App.currentUser = null; // the app starts again with the stored credentials
		Host.launch(SplashAct.class, new Intent(Intent.ACTION_MAIN));
		Host.startServices();
		assertTrue(App.isLogged(Host.app()));
		// The trigger must equal the event's date to the millisecond, which holds because event()
		// cleared the seconds and milliseconds.
		assertEquals(shop.getDate().getTime(), alarm(EventAlarmReceiver.class, shop.getId()).triggerAtTime);
		assertEquals(1, alarms(GmAlarmReceiver.class).size());
		assertEquals(1, alarms(GnAlarmReceiver.class).size());
		assertTrue(server.records("sync", u.getId()).isEmpty());

		minute();
		Map<String, Map<String, String>> events = server.records("sync", u.getId());
		// The keys are compared as a list, so order matters as well: shop, trip, series, the order
		// in which the events were inserted.
		assertEquals(List.of("" + shop.getId(), "" + trip.getId(), "" + series.getId()), new ArrayList<>(events.keySet()));
		assertTrue(events.get("" + shop.getId()).get("shopping_list").contains("Latte"));
		assertTrue(events.get("" + trip.getId()).get("travel_tips").contains("Passaporto"));
		assertFalse(events.get("" + series.getId()).containsKey("shopping_list"));
		assertEquals("Visita", events.get("" + series.getId()).get("name"));
		// After the send every top-level row (parent_id = 0) is marked stored, while the three
		// rows that have a parent stay at stored = 0.
		assertEquals(0, count("select count(*) from calendar where parent_id = 0 and stored = 0"));
		assertEquals(3, count("select count(*) from calendar where parent_id > 0 and stored = 0"));
		assertEquals("Luca Bianchi", server.records("sync_friend", u.getId()).get("" + luca.getId()).get("name"));
		assertEquals(1, count("select sync from contacts"));
		assertTrue(server.records("sync_company", u.getId()).get("4").get("data").contains("Farmacia Centrale"));
		assertEquals(1, App.getFavorites(Host.app()).get(0).getSync());

		db.deleteEvent(trip); // queued: the next minute tells the server
		minute();
		assertFalse(server.records("sync", u.getId()).containsKey("" + trip.getId()));
		assertTrue(App.getPendingActions(Host.app(), PendingAction.DELETE_EVENT).isEmpty());
		db.close();
	}

	@Test
	public void backupWaitsForANetworkAndTheBackupSetting() throws Exception {
		splash();
		User u = signUp();
		db = new DbAdapter(Host.app()).open();
		Event e = event(2, 21, "Farmaci", 5, 0);
		backup("1");
		ConnectivityManager cm = Host.app().getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The service is only created, never sent a start command as Host.startServices does; the
		// final send shows that creation alone keeps the minute check running.
		Robolectric.buildService(AmbrogioService.class).create();
		Host.settle();
		minute();
		assertTrue(server.records("sync", u.getId()).isEmpty());
		shadowOf(cm).setActiveNetworkInfo(net);
		backup("0");
		minute();
		assertTrue(server.records("sync", u.getId()).isEmpty());
		assertEquals(1, count("select count(*) from calendar where stored = 0"));
		backup("1");
		App.logout(Host.app()); // logged out, the minute backs up nothing and the check goes on
		minute();
		assertTrue(server.records("sync", u.getId()).isEmpty());
		App.login(Host.app(), u);
		minute();
		assertEquals("Farmaci", server.records("sync", u.getId()).get("" + e.getId()).get("name"));
		db.close();
	}

	@Test
	public void refusedCredentialsArmNothing() throws Exception {
		splash(); // good morning and night are on
		App.storeSso(Host.app(), "nessuno@example.com", "sbagliata");
		Robolectric.buildService(AmbrogioService.class).create();
		Host.settle();
		assertFalse(App.isLogged(Host.app()));
		assertTrue(shadowOf(Host.app().getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
	}

	/** An event hours ahead (whole minutes, as stored), recurring when recurrence > 1. */
	private Event event(int family, int category, String name, int hours, int recurrence) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Seconds and milliseconds are cleared first so that alarm times compare exactly; for
		// example, hours = 24 at 10:15:42 gives 10:15:00 on the next day.
		c.add(Calendar.HOUR_OF_DAY, hours);
		Event e = new Event().setName(name).setMacrocategoriaId(family).setCategoriaId(category).setAlert(1)
				.setDurata(60).setRicorrenza(recurrence).setDate(c.getTime());
		if (recurrence > 1) {
			c.add(Calendar.DATE, 22);
			e.setFineRicorrenza(c.getTime());
		}
		return db.insertEvent(e);
	}

	private void backup(String on) {
		// The backup screen's settings are stored as this map under BackupSettingsAct's class
		// name; in these tests "1" means backup on and "0" means off.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("bck", on);
		AndroidUtils.storeObject(Host.app(), values, BackupSettingsAct.class.getName());
	}

	private static void minute() {
		// Moves the paused main looper's clock one minute ahead and runs everything due by then,
		// which includes the service's per-minute check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	private int count(String sql) {
		// The result of moveToFirst is not checked, so the query must return a row. Only the first
		// column of the first row is read, as with count(*) or the single contacts row.
		Cursor c = db.getDatabase().rawQuery(sql, new String[0]);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}


	/** The event's alarm: its request code is the event's id. */
	private static ScheduledAlarm alarm(Class<?> receiver, int eventId) {
		// Compares the request code of each alarm's PendingIntent; returns null when no alarm of
		// that receiver matches.
		for (ScheduledAlarm a : alarms(receiver))
			if (shadowOf(a.operation).getRequestCode() == eventId)
				return a;
		return null;
	}

	/** A send the server refuses (it knows no such account) ends the pass; the next minute sends, and an edit goes again. */
	@Test
	public void aRefusedSendEndsThePassAndAnEditedEventIsSentAgain() throws Exception {
		splash();
		User u = signUp();
		db = new DbAdapter(Host.app()).open();
		Event e = event(2, 21, "Farmaci", 5, 0);
		backup("1");
		Thread[] pass = new Thread[1]; // each pass waited for 10 s at most, so one that never ends shows
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			// A lambda cannot assign a local variable, so this one-slot array carries the latest
			// pass's thread out to the assertion.
			pass[0] = new Thread(r);
			pass[0].setDaemon(true);
			pass[0].start();
			try {
				// After 10 s the executor returns even if the pass is stuck, so the test goes on
				// and reports the stuck pass instead of hanging.
				pass[0].join(10000);
			} catch (InterruptedException ex) {
				throw new IllegalStateException(ex);
			}
		});
		Robolectric.buildService(AmbrogioService.class).create();
		Host.settle();
		// The current user becomes one built from XML that holds only an id 1000 above the real
		// one, so the minute's sends go out for an account the server does not know.
		App.currentUser = (User) ConfigHelper._fillObject(new Element("userInfo").addContent(new Element("id").setText("" + (u.getId() + 1000))), User.class, Host.app());
		minute();
		assertFalse("the refused pass never ends", pass[0].isAlive());
		App.login(Host.app(), u);
		minute();
		assertEquals("Farmaci", server.records("sync", u.getId()).get("" + e.getId()).get("name"));
		db.updateEvent(db.getEvent(e.getId()).setName("Farmaci della sera")); // the row was stored = 1
		minute();
		// The edit must put the row back in line for sending, so the next minute replaces the name
		// on the server.
		assertEquals("Farmaci della sera", server.records("sync", u.getId()).get("" + e.getId()).get("name"));
		db.close();
	}
}
