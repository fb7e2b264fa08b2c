/*
 * Drives the event form through its dialogs under Robolectric and then reads the saved rows back
 * through a fresh DbAdapter. Each helper follows the same steps: click a field, take the latest
 * dialog, set or pick a value, and let Host settle queued work before anything is asserted. Dates
 * come from day(), counted from tomorrow, so the assertions hold on any run date. Times checked
 * against the alarm manager and the device calendar are first cut to whole minutes.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.Family;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.host.Host;
import com.alrorix.myambrogio.settings.CalendarSettingsAct;
import com.alrorix.myambrogio.settings.SyncSettingsAct;

import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.utils.AndroidUtils;

/**
 * form() signs up only when no one is logged in, so one test can open the form twice in a row, as
 * the same-time test does.
 */
public class EditEventTest extends AppTestCase {

	/** The form as the calendar's plus opens it for a family, logged in. */
	private EditEventAct form(int family) throws Exception {
		if (!App.isLogged(Host.app())) {
			splash();
			signUp();
		}
		// The family id goes to search as text, and the form is started from the home activity
		// launched just before.
		App.newEvent(Host.launch(HomeAct.class, new Intent()), (Family) App.getFamilies(Host.app()).search("id", family + ""));
		// The form is taken from Host and cast; if Host returns a different activity, this cast
		// fails with a ClassCastException.
		return (EditEventAct) Host.next();
	}

	/** Taps a field and picks the row of that name in its dialog. */
	private static void pick(Activity a, int field, String name) {
		a.findViewById(field).performClick();
		// Every selection dialog is expected to hold its rows in listView1. Rows are matched by
		// their Selectable name, not by position, so a reordered list still works.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		for (int p = 0; p < lv.getCount(); p++)
			if (((Selectable) lv.getAdapter().getItem(p)).getName().equals(name)) {
				lv.performItemClick(null, p, p);
				// Settling lets the chosen row update the form before the caller asserts on it.
				Host.settle();
				return;
			}
		// If no row has that name, the test fails with the missing name as its message.
		throw new AssertionError(name);
	}

	/** Tomorrow plus days at the hour. */
	static Date day(int days, int hour) {
		Calendar c = Calendar.getInstance();
		// The offset is 1 + days, so day(0, h) is tomorrow and day(-1, h) is today. For example,
		// day(7, 10) is eight days from now at 10:00.
		c.add(Calendar.DAY_OF_MONTH, 1 + days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		// Minutes and smaller fields are zeroed, so two calls with the same arguments give equal
		// Dates, which the string comparisons of saved dates need.
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Sets a date field through its dialog, which keeps the seconds of now. */
	private static void when(Activity a, int field, Date d) {
		a.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog.findViewById(R.id.timePicker1)).setHour(c.get(Calendar.HOUR_OF_DAY));
		((TimePicker) dialog.findViewById(R.id.timePicker1)).setMinute(0);
		// The minute is forced to 0, matching day(), but the seconds are never set, which is why
		// alarm and calendar times are compared through minute().
		dialog.findViewById(R.id.btn_save).performClick();
	}

	private static List<Event> events() {
		// A new adapter is opened and closed on each read, so every call sees all the rows the
		// activity has committed.
		DbAdapter db = new DbAdapter(Host.app()).open();
		List<Event> l = db.getEvents();
		db.close();
		return l;
	}

	private static long minute(long t) {
		// Integer division drops the leftover milliseconds. For example, 125999 / 60000 = 2, and 2
		// * 60000 = 120000, the start of that minute.
		return t / 60000 * 60000;
	}

	@Test
	public void formSavesAWeeklySeriesWithItsAlarmAndMirror() throws Exception {
		// The calendar defaults are stored under the settings activity's class name before the
		// form opens. The saved event later reports a duration of 120.
		HashMap<String, String> defaults = new HashMap<String, String>();
		defaults.put("duration", "120"); // "2 ore" on the calendar settings
		AndroidUtils.storeObject(Host.app(), defaults, CalendarSettingsAct.class.getName());
		EditEventAct a = form(2);
		// Existing rows are counted first, so the new parent and child must be the two rows right
		// after them.
		int presets = events().size();
		// Family 2 opens with its macrocategory already filled, so only the category and
		// subcategory are picked.
		assertEquals("Salute", text(a, R.id.macrocategory));
		pick(a, R.id.category_field_cointainer, "Visite mediche");
		pick(a, R.id.subcategory_field_cointainer, "Dentista");
		((TextView) a.findViewById(R.id.title)).setText("Controllo");
		// A start of 10:00 tomorrow makes the form offer an end one hour later, at 11:00.
		when(a, R.id.when_field_cointainer, day(0, 10));
		assertEquals(App.formatDatetime(day(0, 11)), text(a, R.id.end));
		pick(a, R.id.recurrence_field_cointainer, "Ogni settimana");
		// Choosing a repeat shows the recurrence end field, filled in with the start one week on.
		assertEquals(View.VISIBLE, a.findViewById(R.id.recurrence_end_field_container).getVisibility());
		assertEquals(App.formatDatetime(day(7, 10)), text(a, R.id.recurrence_end));
		// "Five minutes before" is saved as alert value 2, as the joined check below shows.
		pick(a, R.id.alert_field_cointainer, "5 minuti prima");
		Host.picture(a, "EditEventAct");
		HashMap<String, String> sync = new HashMap<String, String>();
		sync.put("sync_calendar", "true");
		// Calendar sync is switched on after the picture and just before saving, so the mirror is
		// written by the save itself.
		AndroidUtils.storeObject(a, sync, SyncSettingsAct.class.getName());
		save(a);
		assertTrue(a.isFinishing());
		List<Event> l = events();
		// A weekly series that ends a week after its start saves two rows: the parent at day(0,
		// 10) and one child at day(7, 10).
		assertEquals(presets + 2, l.size());
		Event e = l.get(presets), child = l.get(presets + 1);
		// The fields are joined into one string, so a single failure shows all of them: title,
		// category names, alert code and duration in minutes.
		assertEquals("Controllo Visite mediche Dentista 2 120", e.getName() + " " + e.getCategoria() + " " + e.getSottocategoria() + " " + e.getAlert() + " " + e.getDurata());
		assertEquals(e.getId(), child.getParentId());
		// Both rows keep the one-hour span: the parent ends at 11, and the child runs from 10 to
		// 11 a week later.
		assertEquals(day(0, 11) + " " + day(7, 10) + " " + day(7, 11), e.getEndDate() + " " + child.getDate() + " " + child.getEndDate());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		// Only one alarm is scheduled even though the series has two rows.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The expected trigger is the start minus 300000 ms. The scheduled time is cut to the
		// minute to drop the seconds the dialog kept.
		assertEquals(day(0, 10).getTime() - 5 * 60000, minute(alarms.getNextScheduledAlarm().triggerAtTime)); // 5 minutes before
		// calendar sync is on: the series is mirrored on the device calendar
		Uri events = Uri.parse(App.getCalendarUriBase(a) + "events");
		// The device calendar is queried at the app's calendar base, and its first row is taken as
		// the mirror.
		Cursor c = a.getContentResolver().query(events, null, null, null, null);
		assertTrue(c.moveToFirst());
		// UNTIL is the recurrence end in UTC. Its seconds are masked as two dots on both sides, by
		// the format string and by replaceFirst. dtstart is cut to the minute, and the event keeps
		// the mirror's full URI: the events base plus "/" plus _id.
		assertEquals(String.format("Controllo FREQ=WEEKLY;INTERVAL=1;UNTIL=%tY%<tm%<tdT%<tH%<tM..Z ", utc(day(7, 10))) + day(0, 10).getTime() + " " + events + "/" + c.getLong(c.getColumnIndex("_id")),
				c.getString(c.getColumnIndex("title")) + " " + c.getString(c.getColumnIndex("rrule")).replaceFirst("\\d\\dZ$", "..Z") + " "
						+ minute(c.getLong(c.getColumnIndex("dtstart"))) + " " + e.getGoogleCalendarId());
	}

	private static Calendar utc(Date d) {
		// UTC is used because UNTIL ends in Z; formatting in the local zone would shift the hours
		// by the zone offset.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(d);
		return c;
	}

	private static void gap(Activity a, int message) {
		// Each call saves once and expects the latest message, so gaps must be checked in the
		// order the validation reports them.
		save(a);
		assertEquals(a.getString(message), message());
	}

	@Test
	public void familiesShapeTheFormAndValidationStopsAtTheFirstGap() throws Exception {
		// Family 5 opens with no macrocategory, so each check can be reached in turn: date,
		// macrocategory, title, category, end, recurrence end.
		EditEventAct a = form(5);
		gap(a, R.string.invalid_date);
		when(a, R.id.when_field_cointainer, day(0, 10));
		gap(a, R.string.invalid_macro);
		// Travel hides the category and shows the travel list button; the form then asks for a
		// title instead.
		pick(a, R.id.macrocategory_field_container, "Viaggi");
		assertEquals(View.GONE, a.findViewById(R.id.category_container).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_lista_viaggi).getVisibility());
		gap(a, R.string.invalid_title);
		// Shopping hides the subcategory and requires a category; choosing one shows the shopping
		// list button.
		pick(a, R.id.macrocategory_field_container, "Spesa");
		assertEquals(View.GONE, a.findViewById(R.id.subcategory_container).getVisibility());
		gap(a, R.string.invalid_cate);
		pick(a, R.id.category_field_cointainer, "Lista della spesa");
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_lista_spesa).getVisibility());
		// An end at 9 is before the start at 10, so it is refused; an end at 12 is accepted
		// afterwards.
		when(a, R.id.end_field_cointainer, day(0, 9));
		gap(a, R.string.invalid_date_end);
		when(a, R.id.end_field_cointainer, day(0, 12));
		pick(a, R.id.recurrence_field_cointainer, "Ogni giorno");
		// day(-1, 10) is today, which is before tomorrow's start, so this series end is refused.
		when(a, R.id.recurrence_end_field_container, day(-1, 10));
		gap(a, R.string.invalid_date_rev_end);
		// Every save stopped at a gap, so the form is still open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void sameTimeWarnsUnlessItIsTheEventItself() throws Exception {
		splash();
		signUp();
		// Emptying the database leaves the edited event as the only row for the toString check
		// below.
		new DbAdapter(Host.app()).open().empty();
		Event old = HomeTest.store("Visita", 2, day(0, 10), 1);
		// The bean is changed only in memory after being stored, and the form receives it through
		// the intent with no end date.
		old.setEndDate(null).setAzienda("Studio Dentistico Brera").setAziendaId("1"); // no end, as the presets
		// edit: the saved category comes back once the server's lists arrive
		EditEventAct a = Host.launch(EditEventAct.class, new Intent().putExtra("item", old));
		// Passing the event as the item extra opens the form in edit mode.
		assertEquals(a.getString(R.string.title_edit), text(a, R.id.page_title));
		assertEquals("Visite mediche", text(a, R.id.category));
		((TextView) a.findViewById(R.id.title)).setText("Visita spostata");
		// With no end date, the edit is refused by the end check.
		gap(a, R.string.invalid_date_end);
		when(a, R.id.end_field_cointainer, day(0, 11));
		save(a);
		assertTrue(a.isFinishing());
		// Saving the edit rewrites the same row: still one row, with the old id, the new title,
		// the unchanged start and no parent.
		assertEquals("[" + old.getId() + "=Visita spostata@" + day(0, 10) + " parentId: 0]", events().toString());
		assertEquals("1", events().get(0).getAziendaId()); // the company kept

		// A second form for family 2, set to the same start as the edited event, brings up the
		// same-time warning.
		a = form(2);
		pick(a, R.id.category_field_cointainer, "Farmaci");
		when(a, R.id.when_field_cointainer, day(0, 10));
		// The negative button comes first and must leave the form open. The next save is then
		// confirmed with the positive button, which saves the event and finishes the form.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			gap(a, R.string.warning_event_same_time);
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			Host.settle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, a.isFinishing());
		}
		// The new event is the second row, and its name is the picked category, since no title was
		// typed.
		assertEquals("Farmaci", events().get(1).getName());
	}

	/** Picks a selector in a field's dialog, taps its first row and hands the result back; the request code. */
	@SuppressWarnings("unchecked")
	private static int select(EditEventAct a, int field, int selector) throws Exception {
		// The selector row is found by the string resource's text, so the dialog must label it
		// with that same string.
		pick(a, field, a.getString(selector));
		// The form starts the selector for a result, and the test builds that activity itself from
		// the recorded intent's class name.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		Activity sel = Host.launch((Class<Activity>) Class.forName(r.intent.getComponent().getClassName()), r.intent);
		((ListView) sel.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// The selector's result code and intent are handed back to the form as if the selector had
		// finished.
		shadowOf(a).receiveResult(r.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		return r.requestCode;
	}

	@Test
	public void companyAndPeopleComeFromTheSelectors() throws Exception {
		EditEventAct a = form(2);
		// One contact is inserted into the contacts provider so the contacts selector has a first
		// row to tap.
		ContentValues anna = new ContentValues();
		anna.put(Contacts.DISPLAY_NAME, "Anna Bianchi");
		a.getContentResolver().insert(Contacts.CONTENT_URI, anna);
		// The company selector uses request code 1 and fills in the company and its address.
		assertEquals(1, select(a, R.id.company_field_cointainer, R.string.title_suggests));
		assertEquals("Studio Dentistico Brera", text(a, R.id.company));
		assertEquals("Via Brera 12,Milano", text(a, R.id.where));
		// The people selector uses request code 4.
		assertEquals(4, select(a, R.id.ppl_field_cointainer, R.string.title_contacts));
		assertEquals("Anna Bianchi", text(a, R.id.ppl));
		// Picking the same first contact again adds a second entry instead of replacing the first,
		// so the field shows a count.
		select(a, R.id.ppl_field_cointainer, R.string.title_contacts);
		assertEquals("2 " + a.getString(R.string.selected), text(a, R.id.ppl));
		// Clearing empties the field, and one more selection leaves a single person for the save.
		a._clearPpl(null);
		assertEquals("", text(a, R.id.ppl));
		select(a, R.id.ppl_field_cointainer, R.string.title_contacts);
		pick(a, R.id.category_field_cointainer, "Visite mediche");
		when(a, R.id.when_field_cointainer, day(0, 10));
		save(a);
		Event e = events().get(events().size() - 1);
		// The company id and type come from the selector, and only one person is left after the
		// clear.
		assertEquals("Studio Dentistico Brera 1 1 Anna Bianchi 1", e.getAzienda() + " " + e.getAziendaId() + " " + e.getAziendaType() + " "
				+ e.getPersone().get(0).getName() + " " + e.getPersone().size());
	}
}
