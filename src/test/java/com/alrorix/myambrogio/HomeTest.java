/*
 * Tests the home activity's three pages: tiles on page 0, a calendar on page 1 and an event list
 * on page 2. Events are stored with store(), then home() signs up and launches HomeAct. The
 * helpers build tile and day views straight from their GridView adapters, run the main looper so
 * the pager finishes scrolling, and read the next started activity. Further tests cover sharing,
 * copying the database, resuming home after the stored families change, and leaving no database
 * connection open.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.frag.CalendarFrag;
import com.alrorix.myambrogio.host.Host;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.calendar.CalendarAdapter;
import it.ap.baseproject.utils.AndroidUtils;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class HomeTest extends AppTestCase {

	/** An event of category 20 at d, recurring until two days later, saved as the form saves it. */
	static Event store(String name, int family, Date d, int recurrence) {
		// Recurrence 1 gives a single row and 2 a daily series. With the recurrence end two days
		// on, a daily series has three rows: the start and two children.
		Event e = new Event().setName(name).setMacrocategoriaId(family).setMacrocategoria("Salute").setCategoriaId(20)
				.setCategoria("Visite mediche").setDate(d).setEndDate(d).setRicorrenza(recurrence)
				.setFineRicorrenza(new Date(d.getTime() + 2 * 86400000L)).setAlert(1).setLuogo("").setNote("").setAziendaType("");
		// The connection is opened and closed here, so each call leaves none open.
		DbAdapter db = new DbAdapter(Host.app()).open();
		e.save(Host.app(), db, true);
		db.close();
		return e;
	}

	/** Today at noon. */
	private static Event store(String name, int family, int recurrence) {
		// day(-1, 12) is today at noon, so today's counts on the tiles include this event.
		return store(name, family, EditEventTest.day(-1, 12), recurrence);
	}

	private HomeAct home() throws Exception {
		splash();
		signUp();
		return Host.launch(HomeAct.class, new Intent());
	}

	/** Tile, day cell or row views as their adapter makes them. */
	private static View item(Fragment f, int id, int position) {
		GridView g = (GridView) f.getView().findViewById(id);
		// A null convertView makes the adapter build a new view on each call, so the view reflects
		// the adapter's current data.
		return g.getAdapter().getView(position, null, g);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Lets the pager's scroll run to its end. */
	private static void swipe() {
		// Two seconds of main-looper time run so the page change is done before the page is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The calendar's day cell of today plus days. */
	private static View cell(CalendarFrag cal, int days) {
		GridView g = (GridView) cal.findViewById(R.id.gridView1);
		// Days are matched by their database date text, so the time of day does not matter.
		String want = App.formatDateDbSelect(new Date(System.currentTimeMillis() + days * 86400000L));
		// Grid position p shows adapter item p - 7, so the first seven positions carry no date and
		// are skipped.
		for (int p = 7; p < g.getAdapter().getCount(); p++)
			if (App.formatDateDbSelect((Date) g.getAdapter().getItem(p - 7)).equals(want))
				return item(cal, R.id.gridView1, p).findViewById(R.id.calendar_day);
		throw new AssertionError(want);
	}

	private static void tap(HomeAct a, int position) {
		// The tiles live in page 0's grid; tapping one changes the page, which is why swipe()
		// follows.
		GridView g = (GridView) a.getAdapter().getItem(0).getView().findViewById(R.id.gridView1);
		g.performItemClick(null, position, position);
		swipe();
	}

	private static int count(Fragment f) {
		return ((ListView) f.getView().findViewById(R.id.listView1)).getAdapter().getCount();
	}

	@Test
	public void homeCountsTodayAndAFamilyTileFiltersCalendarAndList() throws Exception {
		// Family 2 gets a daily series starting today, three rows in all; family 3 gets one single
		// event today.
		store("Visita", 2, 2);
		store("Altro", 3, 1);
		HomeAct a = home();
		Fragment home = a.getAdapter().getItem(0);
		assertEquals(12, ((GridView) home.getView().findViewById(R.id.gridView1)).getAdapter().getCount());
		assertEquals("SALUTE", text(item(home, R.id.gridView1, 1), R.id.txt));
		// Tile 1 counts today's family 2 event, which is 1, and tile 4 counts today's events of
		// every family, which is 2. Tile 0 shows no counter.
		assertEquals("1", text(item(home, R.id.gridView1, 1), R.id.counter));
		assertEquals("2", text(item(home, R.id.gridView1, 4), R.id.counter));
		assertEquals(View.GONE, item(home, R.id.gridView1, 0).findViewById(R.id.layout_counter).getVisibility());
		Host.picture(a, "HomeFrag");

		tap(a, 1);
		assertEquals(1, a.getPager().getCurrentItem());
		CalendarFrag cal = (CalendarFrag) a.getAdapter().getItem(1);
		assertEquals("Salute", text(cal.getView(), R.id.page_title));
		Host.picture(a, "CalendarFrag");
		// tomorrow: a child of the daily series, marked and listed
		assertEquals(R.drawable.calendar_bg_marker, shadowOf(cell(cal, 1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.calendar_bg, shadowOf(cell(cal, 3).getBackground()).getCreatedFromResId());
		// Tapping tomorrow's cell lists its single event.
		cell(cal, 1).performClick();
		assertEquals(1, count(cal));
		// The month label is kept to check that next then previous returns to the same month.
		String now = text(cal.getView(), R.id.current_month);
		cal.findViewById(R.id.next_month).performClick();
		Calendar next = Calendar.getInstance();
		// The day is set to the 1st before adding a month, so on the 31st the step cannot overflow
		// past a short month.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(next.getTime()).toLowerCase(), text(cal.getView(), R.id.current_month).toLowerCase());
		cal.findViewById(R.id.prev_month).performClick();
		assertEquals(now, text(cal.getView(), R.id.current_month));

		// The list page shows family 2's three rows, with family 3's event filtered out.
		a.getPager().setCurrentItem(2);
		swipe();
		assertEquals(3, count(a.getAdapter().getItem(2)));
		Host.picture(a, "ListFrag");
		((ListView) a.getAdapter().getItem(2).getView().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(EventAct.class.getName(), open.getComponent().getClassName());
		assertEquals("Visita", ((Event) open.getSerializableExtra("event")).getName());
	}

	private static String started(HomeAct a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// The family id extra is appended when present, so a plain new-event start and a
		// per-family start can be told apart.
		return i.getComponent().getClassName() + (i.hasExtra("macrocategoria_id") ? " " + i.getIntExtra("macrocategoria_id", 0) : "");
	}

	private static View header(Fragment f, int i) {
		return ((ViewGroup) f.getView().findViewById(R.id.icons_dx)).getChildAt(i);
	}

	@Test
	public void allFriendsTilesAndHeaderButtons() throws Exception {
		store("Visita", 2, 1);
		store("Altro", 3, 1);
		HomeAct a = home();
		tap(a, 1);
		// With family 2 chosen, the list page's plus starts the form with macrocategoria_id 2.
		header(a.getAdapter().getItem(2), 0).performClick();
		assertEquals(EditEventAct.class.getName() + " 2", started(a));
		// Tile 4 shows every family: the calendar has the plain title, and today lists both
		// events.
		tap(a, 4);
		CalendarFrag cal = (CalendarFrag) a.getAdapter().getItem(1);
		assertEquals(a.getString(R.string.title_calendar), text(cal.getView(), R.id.page_title));
		cell(cal, 0).performClick();
		assertEquals(2, count(cal));
		// The calendar's plus with no family chosen starts the form with no extra.
		header(cal, 0).performClick();
		assertEquals(EditEventAct.class.getName(), started(a));
		// The last tile opens friends, and home's second header button opens settings.
		tap(a, 11);
		assertEquals(AmiciAct.class.getName(), started(a));
		header(a.getAdapter().getItem(0), 1).performClick();
		assertEquals(SettingsAct.class.getName(), started(a));
	}

	@Test
	public void shareIsPostedOnlyOnceSignedIn() throws Exception {
		HomeAct a = home();
		// Two rounds are run, the first before signing in and the second after.
		for (int i = 0; i < 2; i++) {
			header(a.getAdapter().getItem(0), 0).performClick();
			assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			// Nothing is posted before signing in. Afterwards the share message is posted, and
			// only then does the share_ok alert appear.
			assertEquals(i == 0 ? null : a.getShareMessage(), SocialAuthAdapter.getLastPosted());
			assertEquals(i == 1, a.getString(R.string.share_ok).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			SocialAuthAdapter.signIn(SocialAuthAdapter.Provider.FACEBOOK);
		}
		// share_ok is also shown as a toast.
		assertEquals(a.getString(R.string.share_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyDbRenewsTheFileKeepingTheEventsAndLoggedOutHomeOpensWelcome() throws Exception {
		HomeAct a = home();
		DbAdapter db = new DbAdapter(a).open();
		db.empty();
		db.deleteEvent(store("Vecchia", 2, 1));
		store("Visita", 2, 2);
		List<Event> before = db.getEvents();
		// The adapter opened before the copy still reads the rows afterwards.
		a._copyDb(null);
		List<Event> after = db.getEvents();
		db.close();
		assertEquals(3, after.size());
		// a fresh file numbers from 1 again; the series is rebuilt under its new id
		for (int i = 0; i < 3; i++) {
			assertEquals(before.get(i).getDate(), after.get(i).getDate());
			assertEquals(i + 1, after.get(i).getId());
			// The children point at the new parent id 1, and the parent has 0.
			assertEquals(i == 0 ? 0 : 1, after.get(i).getParentId());
		}
		App.logout(a);
		// After logout, launching home starts the welcome screen, which is read from the
		// application's started intents.
		Host.launch(HomeAct.class, new Intent());
		assertEquals(WelcomeAct.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Back on home after the catalogue changed and the calendar moved on: what is shown is what is used. */
	@Test
	public void resumedHomeKeepsTheCalendarMonthAndTapsTheTileShown() throws Exception {
		splash();
		signUp();
		// The controller is kept so the same activity can be paused and resumed.
		ActivityController<HomeAct> c = Robolectric.buildActivity(HomeAct.class, new Intent()).setup();
		HomeAct a = c.get();
		CalendarFrag cal = (CalendarFrag) a.getAdapter().getItem(1);
		cal.findViewById(R.id.next_month).performClick();
		String month = text(cal.getView(), R.id.current_month);
		SearchList<Selectable> fams = new SearchList<Selectable>();
		fams.add(new Selectable().setId("7").setName("Casa"));
		// A families list with one family, id 7, is stored under families.list while home is
		// running.
		AndroidUtils.storeObject(a, fams, "families.list");
		// On resume the tiles must pick up the stored list, while the calendar keeps the month it
		// was moved to.
		c.pause().resume();
		Host.settle();
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(month, text(cal.getView(), R.id.current_month));
		// Both the label and the adapter's month index must agree on next month.
		assertEquals(next.get(Calendar.MONTH), ((CalendarAdapter) ((GridView) cal.findViewById(R.id.gridView1)).getAdapter()).getMonth());
		// Tile 0 now carries the stored family, and tapping it titles the calendar with that
		// family.
		tap(a, 0);
		assertEquals("Casa", text(cal.getView(), R.id.page_title));
	}

	/** Each tile counts its events on a database connection it closes. */
	@Test
	public void homeTilesLeaveNoDatabaseOpen() throws Exception {
		Fragment home = home().getAdapter().getItem(0);
		// Robolectric's getActiveDatabases is called by reflection to count open databases before
		// the tiles are built.
		int open = ReflectionHelpers.<List<?>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases").size();
		for (int i = 0; i < 12; i++)
			item(home, R.id.gridView1, i);
		assertTrue(ReflectionHelpers.<List<?>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases").size() <= open);
	}
}
