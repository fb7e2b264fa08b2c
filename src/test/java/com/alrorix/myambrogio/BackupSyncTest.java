/*
 * Robolectric tests for backup to the server with restore, import from the device calendar, and
 * import of friends' birthdays from Facebook. Each test signs up, seeds events through DbAdapter
 * or the calendar provider, and drives the settings screens. It then checks the local database,
 * opened with open and closed at the end, against the list server reads for the current user.
 * Backups are observed by creating AmbrogioService and moving the main looper on by more than a
 * minute.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdom2.Document;
import org.jdom2.Element;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.ShoppingItem;
import com.alrorix.myambrogio.core.AmbrogioService;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.host.Host;
import com.alrorix.myambrogio.settings.BackupSettingsAct;
import com.alrorix.myambrogio.settings.SyncSettingsAct;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.TaskCallback;

public class BackupSyncTest extends AppTestCase {

	/**
	 * Events table of the device's calendar provider, where device rows are inserted.
	 */
	private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

	@Test
	public void backupFlagLetsTheServiceSendNewEventsAndRestoreBringsThemBackRenumbered() throws Exception {
		splash();
		signUp();
		DbAdapter db = open();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 3);
		Event visit = new Event().setName("Dentista").setMacrocategoriaId(3).setCategoriaId(88).setRicorrenza(3)
				.setDate(c.getTime()).setEndDate(c.getTime());
		c.add(Calendar.DATE, 15);
		// The series runs from three days ahead until fifteen days after that.
		visit.setFineRicorrenza(c.getTime());
		visit.save(Host.app(), db, true);
		// The shopping item is inserted before the Spesa event is saved; after the restore it is
		// found as that event's first item.
		db.insertShoppingItem(new ShoppingItem().setItem("Latte").setQty(2));
		Event spesa = new Event().setName("Spesa").setMacrocategoriaId(App.ID_SPESA).setCategoriaId(97)
				.setDate(c.getTime()).setEndDate(c.getTime());
		spesa.save(Host.app(), db, true);
		// After the restore the database must hold exactly this many events, nine fewer than it
		// holds now.
		int series = db.countEvents() - 9;
		db.close();

		// with the flag off the service sends nothing; once it is on, the next minute's backup does
		Robolectric.buildService(AmbrogioService.class).create();
		Host.settle();
		// 61 seconds is one minute plus a margin, so the service's next backup has had time to
		// run.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals("[]", server().toString());
		BackupSettingsAct b = Host.launch(BackupSettingsAct.class, new Intent());
		SettingsTest.toggle(b, b.getString(R.string.settings_bck_backup));
		Host.picture(b, "BackupSettingsAct");
		save(b);
		assertTrue(App.isBackupEnabled(b));
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		// Before the restore the server knows the events by their local ids.
		assertEquals(Arrays.asList(visit.getId() + "=Dentista", spesa.getId() + "=Spesa"), server());

		b = Host.launch(BackupSettingsAct.class, new Intent());
		SettingsTest.tap(b, R.string.settings_restore);
		// Restore asks for confirmation first; the positive button starts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(b.getString(R.string.restore_done), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// the local events are the server's, under new ids the server now knows them by
		db = open();
		assertEquals(series, db.countEvents());
		List<String> local = new ArrayList<String>();
		for (Event e : db.getEvents())
			if (e.getParentId() == 0) {
				local.add(e.getId() + "=" + e.getName());
				assertEquals(1, e.getStored());
				if (e.getName().equals("Spesa"))
					assertEquals("Latte", db.getEventItems(e.getId()).get(0).getItem());
			}
		assertEquals(local, server());
		// The old id is gone, which shows the restored rows were renumbered.
		assertFalse(local.contains(visit.getId() + "=Dentista"));
		db.close();
	}

	@Test
	public void calendarImportTakesDeviceEventsWithTheirRecurrenceButNotTheOnesTheAppMirrored() throws Exception {
		splash();
		signUp();
		SyncSettingsAct s = Host.launch(SyncSettingsAct.class, new Intent());
		SettingsTest.toggle(s, s.getString(R.string.settings_sync_calendar));
		Host.picture(s, "SyncSettingsAct");
		save(s);
		assertTrue(App.isCalendarSyncEnabled(s));

		// an event the app saves while calendar sync is on is mirrored into the device calendar
		s = Host.launch(SyncSettingsAct.class, new Intent());
		DbAdapter db = open();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 2);
		Event own = new Event().setName("Palestra").setMacrocategoriaId(10).setCategoriaId(1).setDate(c.getTime())
				.setEndDate(c.getTime());
		// Saved with the settings activity as context while sync is on, so it gets a Google
		// calendar id.
		own.save(s, db, true);
		assertNotNull(own.getGoogleCalendarId());
		long start = c.getTimeInMillis();
		Calendar until = (Calendar) c.clone();
		until.add(Calendar.DATE, 30);
		// MONTH is zero based, so this string is only compared with one built the same way from
		// the imported end date.
		String end = until.get(Calendar.YEAR) + "-" + until.get(Calendar.MONTH) + "-" + until.get(Calendar.DATE);
		// Every two weeks until 30 days later, with UNTIL written as the date followed by T000000Z
		// from the same Calendar.
		device("Riunione", start, String.format("FREQ=WEEKLY;INTERVAL=2;UNTIL=%tY%<tm%<tdT000000Z", until));
		device("Cena", start, null);
		// Counted before the import so the rows it adds can be totalled afterwards.
		int before = db.countEvents();

		SettingsTest.tap(s, R.string.sync_from_calendar);
		assertEquals(s.getString(R.string.settings_sync_calendar_done),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Once the import has run, its button is disabled.
		assertFalse(s.findViewById(R.id.btn_sync_calendar).isEnabled());
		Event weekly = null, dinner = null;
		for (Event e : db.getEvents(c.getTime())) {
			if (e.getName().equals("Riunione"))
				weekly = e;
			if (e.getName().equals("Cena"))
				dinner = e;
		}
		// Imported device events land in family 5 and keep the row's location.
		assertEquals(5, weekly.getMacrocategoriaId());
		assertEquals(4, weekly.getRicorrenza()); // every two weeks
		until.setTime(weekly.getFineRicorrenza());
		assertEquals(end, until.get(Calendar.YEAR) + "-" + until.get(Calendar.MONTH) + "-" + until.get(Calendar.DATE));
		assertEquals("Ufficio", weekly.getLuogo());
		assertEquals(0, dinner.getRicorrenza());
		// two new series, the weekly one with its repeats, and no second "Palestra"
		assertEquals(before + 1 + App.getRecurrences(weekly).size(), db.countEvents());
		db.close();
		// reopened, the import is not offered again
		assertFalse(Host.launch(SyncSettingsAct.class, new Intent()).findViewById(R.id.btn_sync_calendar).isEnabled());
	}

	@Test
	public void facebookImportAddsFriendsBirthdaysOnceAndNothingWithNobodySignedIn() throws Exception {
		splash();
		signUp();
		SyncSettingsAct s = Host.launch(SyncSettingsAct.class, new Intent());
		// With no Facebook session the import adds nothing, and the button stays enabled.
		SettingsTest.tap(s, R.string.sync_from_fb);
		DbAdapter db = open();
		int before = db.countEvents();
		assertNull(db.getBirthday("f1", 6));
		// nothing imported: reopened, the import is still offered
		assertTrue(Host.launch(SyncSettingsAct.class, new Intent()).findViewById(R.id.btn_sync_fb).isEnabled());

		// Only the first friend has a birthday, given as month/day/year; the second friend,
		// without one, must get no event.
		Session.signIn(new GraphUser("me", "Mario", "Rossi", "01/02/1980", "m@example.com"),
				Arrays.asList(new GraphUser("f1", "Anna", "Bianchi", "03/25/1990", null),
						new GraphUser("f2", "Luca", "Verdi", null, null)));
		// Run twice, so the final count shows that a second import adds no duplicates.
		SettingsTest.tap(s, R.string.sync_from_fb);
		SettingsTest.tap(s, R.string.sync_from_fb);
		Event anna = db.getBirthday("f1", 6);
		assertEquals(s.getString(R.string.birthday_of, "Anna Bianchi"), anna.getName());
		assertEquals(94, anna.getCategoriaId());
		assertEquals(9, anna.getRicorrenza());
		Calendar c = Calendar.getInstance();
		c.setTime(anna.getDate());
		// The birthday falls in the current year on 25 March, MONTH 2 being zero based, at 10:00.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-2-25 10:00", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-"
				+ c.get(Calendar.DATE) + " " + App.formatTime(anna.getTime()));
		assertNull(db.getBirthday("f2", 6));
		// Only the first friend's series is added.
		assertEquals(before + App.getRecurrences(anna).size(), db.countEvents());
		db.close();
		assertFalse(Host.launch(SyncSettingsAct.class, new Intent()).findViewById(R.id.btn_sync_fb).isEnabled());
	}

	private static DbAdapter open() {
		DbAdapter db = new DbAdapter(Host.app());
		db.open();
		return db;
	}

	/** A row of the device calendar, as the phone's calendar app keeps it. */
	private static void device(String title, long start, String rrule) {
		ContentValues v = new ContentValues();
		// Calendar 1 and a span of one hour (3600000 ms); rrule is null for a single event.
		v.put("calendar_id", 1);
		v.put("title", title);
		v.put("description", "dal telefono");
		v.put("dtstart", start);
		v.put("dtend", start + 3600000);
		v.put("eventLocation", "Ufficio");
		v.put("rrule", rrule);
		v.put("allDay", 0);
		Host.app().getContentResolver().insert(EVENTS, v);
	}

	/** The user's events the server keeps, as app_id=name. */
	private static List<String> server() {
		final List<String> res = new ArrayList<String>();
		// Reads the restore URL's reply for the current user; each child element becomes one
		// app_id=name entry, in the order the server sends them.
		new PostXmlTask(App.Config.URL_RESTORE).addParam("user", "" + App.currentUser.getId()).setAsync(false)
				.setCallback(new TaskCallback<Document>() {
					public void callback(Document d) {
						for (Element e : d.getRootElement().getChildren())
							res.add(e.getChildText("app_id") + "=" + e.getChildText("name"));
					}
				}).execute();
		return res;
	}
}
