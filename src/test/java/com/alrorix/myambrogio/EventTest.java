/*
 * Tests the event detail screen on a weekly series built by open(). open() empties the database,
 * stores one event, saves it again with its end, recurrence end, place, note and company, and
 * passes row n to EventAct. Row 0 is the parent, and row 1 is the occurrence a week later. The
 * tests read the detail rows as text, delete the series through its confirm dialog, open edit and
 * share, and follow the company button. The last test checks, on its own, that DbAdapter can be
 * reopened and lists events by family.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.PendingAction;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.core.receivers.EventAlarmReceiver;
import com.alrorix.myambrogio.host.Host;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.utils.AndroidUtils;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class EventTest extends AppTestCase {

	/** A weekly visit (tomorrow and a week on) with its company, as the form saves it; the detail of row n. */
	private EventAct open(String aziendaId, String aziendaType, int n) throws Exception {
		if (!App.isLogged(Host.app())) {
			splash();
			signUp();
		}
		DbAdapter db = new DbAdapter(Host.app()).open();
		// Emptying first fixes the row indices: with recurrence 3 and the recurrence end a week
		// on, getEvents returns only the parent and one child.
		db.empty();
		Event e = HomeTest.store("Visita", 2, EditEventTest.day(0, 10), 3);
		e.setFineRicorrenza(EditEventTest.day(7, 10)).setEndDate(EditEventTest.day(0, 11)).setLuogo("Via Brera 12")
				.setNote("Portare le lastre").setAzienda("Studio Dentistico Brera").setAziendaId(aziendaId).setAziendaType(aziendaType);
		// Saving the changed bean again puts its end, place, note and company on the stored rows
		// read next.
		e.save(Host.app(), db, false);
		Event row = db.getEvents().get(n);
		db.close();
		// The detail receives the row as read back from the database, with that row's own id and
		// parent id.
		return Host.launch(EventAct.class, new Intent().putExtra("event", row));
	}

	private static void confirm(int button) {
		// This acts on the latest alert dialog, so each call must come right after the dialog it
		// answers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.settle();
	}

	@Test
	public void detailShowsTheEventsRows() throws Exception {
		EventAct a = open("1", "1", 0);
		Host.picture(a, "EventAct");
		assertEquals("Visita\n", Host.texts(a.findViewById(R.id.name)));
		// Date and time are shown on one row, split by the time label, so formatDatetime's space
		// is replaced to build the same text.
		String at = " | " + a.getString(R.string.label_time) + " ";
		// Alert 1 reads as the time of the event, and recurrence 3 reads as weekly until the
		// recurrence end date.
		assertEquals("Famiglia/Categoria\nSalute/Visite mediche\nQuando\n"
				+ App.formatDatetime(EditEventTest.day(0, 10)).replace(" ", at) + "\nFino a\n"
				+ App.formatDatetime(EditEventTest.day(0, 11)).replace(" ", at) + "\nPromemoria\nAll'ora dell'evento\n"
				+ "Ripetizione\nOgni settimana | fino al " + App.formatDate(EditEventTest.day(7, 10)) + "\nDove\nVia Brera 12\n"
				+ "Azienda\nStudio Dentistico Brera\nNote\nPortare le lastre\n", Host.texts(a.findViewById(R.id.content_layout)));
	}

	@Test
	public void deletingAnOccurrenceDeletesTheSeriesAndQueuesTheServerDelete() throws Exception {
		// The detail is opened on the child to check that deleting one occurrence also removes its
		// parent.
		EventAct a = open("", "", 1);
		Event child = (Event) a.getIntent().getSerializableExtra("event");
		// with its mirror on the device calendar, whose URI the first row keeps, and the alarm of each row
		Uri mirror = a.getContentResolver().insert(Uri.parse(App.getCalendarUriBase(a) + "events"), new ContentValues());
		DbAdapter db = new DbAdapter(a).open();
		// The where clause parent_id = 0 picks only the parent; the child keeps no mirror.
		db.getDatabase().execSQL("update calendar set google_calendar_id = ? where parent_id = 0", new Object[] { mirror.toString() });
		// Each of the two rows schedules its own alarm, so the delete must cancel both.
		for (Event e : db.getEvents())
			e.scheduleAlarm(a);
		assertEquals(2, alarms(EventAlarmReceiver.class).size());
		a.onResume();
		a._doDelete(null);
		// Declining the confirm leaves both rows.
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, db.getEvents().size());
		a._doDelete(null);
		// Confirming removes the whole series, parent and child.
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, db.getEvents().size());
		db.close();
		// The mirror URI no longer finds a row, and no alarm is left for the receiver.
		assertEquals(0, a.getContentResolver().query(mirror, null, null, null, null).getCount());
		assertTrue(alarms(EventAlarmReceiver.class).isEmpty());
		List<PendingAction> queued = App.getPendingActions(a, PendingAction.DELETE_EVENT);
		assertEquals(1, queued.size());
		// One server delete is queued, and its data is the parent's id as text, not the child's
		// id.
		assertEquals("" + child.getParentId(), queued.get(0).data);
		assertEquals(a.getString(R.string.alert_deleted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Dismissing the alert_deleted message closes the detail.
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void editAndShare() throws Exception {
		EventAct a = open("", "", 1); // the second occurrence
		((ViewGroup) a.findViewById(R.id.icons_dx)).getChildAt(0).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditEventAct.class.getName(), edit.getComponent().getClassName());
		assertEquals("Visita", ((Event) edit.getSerializableExtra("item")).getName());
		SocialAuthAdapter.signIn(SocialAuthAdapter.Provider.TWITTER);
		a.findViewById(R.id.share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The post uses the shown occurrence's own date, a week after the parent's.
		assertEquals("#Visita " + App.formatDatetime(EditEventTest.day(7, 10)) + " - by #MyAmbrogio http://www.planner.example/",
				SocialAuthAdapter.getLastPosted());
	}

	/** Taps the company row's button; the company the app opens. */
	private static Azienda company(EventAct a) throws Exception {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.content_layout);
		// The company row is second to last among the detail rows, just before the note, and its
		// go button opens the company.
		rows.getChildAt(rows.getChildCount() - 2).findViewById(R.id.btn_row_go).performClick();
		Host.settle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AziendaAct.class.getName(), i.getComponent().getClassName());
		return (Azienda) i.getSerializableExtra("item");
	}

	@Test
	public void aSuggestedCompanyComesFromTheServerAFavouriteFromTheList() throws Exception {
		// With type 1 and id 1, the opened company has the stored name.
		assertEquals("Studio Dentistico Brera", company(open("1", "1", 0)).getName());
		SearchList<Azienda> favourites = new SearchList<Azienda>();
		favourites.add(new Azienda().setId(7).setName("Bar Sport"));
		// With type 2, id 7 is looked up in the favourites file, so the opened name is the
		// favourite's, not the stored one.
		AndroidUtils.storeObject(Host.app(), favourites, App.FILE_FAVORITES);
		assertEquals("Bar Sport", company(open("7", "2", 0)).getName());
	}

	/** The adapter answers again after close() and open(), and lists a family's events of any day. */
	@Test
	public void theAdapterOpensAgainAndListsAFamilyOnAnyDay() throws Exception {
		DbAdapter db = new DbAdapter(Host.app()).open();
		db.close();
		db.empty(); // opens the closed adapter and closes it again
		db.open();
		// After reopening, the emptied table counts zero.
		assertEquals(0, db.countEvents());
		HomeTest.store("Visita", 2, EditEventTest.day(0, 10), 1);
		HomeTest.store("Analisi", 2, EditEventTest.day(3, 10), 1);
		HomeTest.store("Cena", 3, EditEventTest.day(3, 20), 1);
		// Family 2's events from different days are listed in date order, so the later one comes
		// second; family 3's event is left out.
		List<Event> health = db.getEventsCategory(null, 2);
		assertEquals(2, health.size());
		assertEquals("Analisi", health.get(1).getName());
		db.close();
	}
}
