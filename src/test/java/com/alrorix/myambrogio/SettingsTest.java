/*
 * Robolectric tests of the settings screens. The list must open each screen in order, and the
 * profile screen must show the user and log out. Notification choices must land where App reads
 * them and rearm good morning and good night. Calendar defaults must reach a new event and survive
 * a reopened screen, and pro must be granted by none of the refused paths. The helpers drive a
 * screen as a user would, finding rows, switches and buttons by their shown text, and each settles
 * the main looper after its click so that any dialog or posted work exists before the next step.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.receivers.GmAlarmReceiver;
import com.alrorix.myambrogio.core.receivers.GnAlarmReceiver;
import com.alrorix.myambrogio.host.Host;
import com.alrorix.myambrogio.settings.CalendarSettingsAct;
import com.alrorix.myambrogio.settings.NotificheSettingsAct;
import com.alrorix.myambrogio.settings.ProSettingsAct;
import com.alrorix.myambrogio.settings.ProfileSettingsAct;
import com.android.vending.billing.BillingStandInService;

public class SettingsTest extends AppTestCase {

	@Test
	public void settingsListOpensEachScreenAndProfileShowsTheUserAndLogsOut() throws Exception {
		splash();
		signUp();
		SettingsAct s = Host.launch(SettingsAct.class, new Intent());
		Host.picture(s, "SettingsAct");
		ListView list = (ListView) s.findViewById(R.id.listView1);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView builds a fresh row to pass as the clicked view, with position and id both i.
			// getNextStartedActivity removes the intent it returns, so each click is read exactly
			// once.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			opened.add(shadowOf(s).getNextStartedActivity().getComponent().getShortClassName());
		}
		// Short class names are given relative to the app package, hence the leading dot; the
		// order of the list is part of the check.
		assertEquals("[.settings.ProfileSettingsAct, .settings.NotificheSettingsAct, .settings.CalendarSettingsAct, "
				+ ".settings.BackupSettingsAct, .settings.SyncSettingsAct, .settings.ProSettingsAct]", opened.toString());

		ProfileSettingsAct p = Host.launch(ProfileSettingsAct.class, new Intent());
		Host.picture(p, "ProfileSettingsAct");
		// texts() emits each visible non-empty TextView followed by a newline, so a "\n" in the
		// checks below pins where a shown text ends.
		String shown = Host.texts(p.findViewById(android.R.id.content));
		assertTrue(shown, shown.contains("Mario\n") && shown.contains(App.currentUser.getEmail()) && shown.contains("No\n"));
		tap(p, R.string.logout);
		assertNull(App.currentUser);
		assertFalse(App.loadSso(p));
		assertTrue(p.isFinishing());
	}

	@Test
	public void notificationSettingsAreWhatTheAppReadsAndSavingReschedulesGoodMorningAndNight() throws Exception {
		splash();
		signUp();
		App.getScheduler(Host.app()).scheduleMessages(); // good morning and night armed, as the service does
		NotificheSettingsAct n = Host.launch(NotificheSettingsAct.class, new Intent());
		Host.picture(n, "NotificheSettingsAct");
		// The label of family "7" is read from the catalogue, so its row is found whatever name
		// the catalogue gives it.
		String home = App.getHomeFamilies(n).search("id", "7").getName();
		// Each toggle flips the current state, so the assertions below also pin the defaults:
		// voice on, do-not-disturb off, good night on and family 7 alerts on.
		toggle(n, n.getString(R.string.settings_voice));
		toggle(n, n.getString(R.string.settings_dnd));
		toggle(n, n.getString(R.string.settings_gn));
		toggle(n, home);
		// good morning at 7:30 through its time dialog
		((ViewGroup) row(n, n.getString(R.string.settings_gm))).findViewById(R.id.end).performClick();
		Host.settle();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TimePicker t = (TimePicker) dialog.findViewById(R.id.timePicker1);
		t.setCurrentHour(7);
		t.setCurrentMinute(30);
		dialog.findViewById(R.id.btn_save).performClick();
		save(n);

		assertTrue(n.isFinishing());
		assertFalse(App.isVoiceEnabled(n));
		assertTrue(App.isDoNotDisturb(n));
		assertFalse(App.isGoodNightEnabled(n));
		assertTrue(App.isGoodMorningEnabled(n));
		assertFalse(App.isFamilyAlertEnabled(n, "7"));
		assertTrue(App.isFamilyAlertEnabled(n, "3"));
		assertFalse(App.isFamilyVoiceEnabled(n, "3"));
		List<String> armed = new ArrayList<String>();
		// Each alarm is turned into "receiver class@hour:minute" in local time. Minutes are not
		// zero-padded, so 7:30 matches, but 7:05 would read 7:5.
		for (ScheduledAlarm a : shadowOf((AlarmManager) n.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(a.triggerAtTime);
			armed.add(shadowOf(a.operation).getSavedIntent().getComponent().getClassName() + "@"
					+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
		}
		// Saving must rearm good morning at the new time and, with good night switched off, leave
		// no good-night alarm.
		assertTrue(armed.toString(), armed.contains(GmAlarmReceiver.class.getName() + "@7:30"));
		for (String a : armed)
			assertFalse(armed.toString(), a.startsWith(GnAlarmReceiver.class.getName()));
	}

	@Test
	public void calendarDefaultsGoToANewEventAndSurviveReopeningTheScreen() throws Exception {
		splash();
		signUp();
		CalendarSettingsAct c = Host.launch(CalendarSettingsAct.class, new Intent());
		pick(c, R.id.recurrence_field_cointainer, 2); // every week, id 3
		pick(c, R.id.alert_field_cointainer, 4); // an hour before, id 5
		pick(c, R.id.end_field_cointainer, 2); // an hour, id 60
		Host.picture(c, "CalendarSettingsAct");
		save(c);

		// An empty intent opens the editor on a new event, which takes its recurrence, alert and
		// duration from the calendar defaults.
		EditEventAct e = Host.launch(EditEventAct.class, new Intent());
		assertEquals(3, e.event.getRicorrenza());
		assertEquals(5, e.event.getAlert());
		assertEquals(60, e.event.getDurata());
		assertEquals("Ogni settimana", ((TextView) e.findViewById(R.id.recurrence)).getText().toString());

		// reopened, the screen shows the stored choices and saving again keeps them
		c = Host.launch(CalendarSettingsAct.class, new Intent());
		assertEquals("1 ora prima", ((TextView) c.findViewById(R.id.alert)).getText().toString());
		save(c);
		// Each fallback argument differs from the expected value, so only a stored value can pass
		// these checks.
		assertEquals(3, App.getSettingInt(c, CalendarSettingsAct.class, "recurrence", 1));
		assertEquals(5, App.getSettingInt(c, CalendarSettingsAct.class, "alert", 1));
		assertEquals(60, App.getSettingInt(c, CalendarSettingsAct.class, "duration", 0));
	}

	@Test
	public void proIsGrantedNeitherUnpaidNorByARefusedCodeNorByAPurchaseTheServerRefuses() throws Exception {
		splash();
		signUp();
		ProSettingsAct p = Host.launch(ProSettingsAct.class, new Intent());
		Host.picture(p, "ProSettingsAct");
		// unpaid: the store's purchase screen comes back cancelled, and the app says nothing
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		tap(p, R.string.buy);
		// 1001 is the request code the screen passes to startIntentSenderForResult, recorded
		// through IntentSenderResultShadow.
		assertEquals(1001, shadowOf(p).getLastIntentSenderRequest().requestCode);
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(App.isPro(p));

		tap(p, R.string.buy_code);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("PRO-2024");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("Codice di attivazione non valido", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(App.isPro(p));

		// paid: the store's answer goes to the server, which does not confirm it
		BillingStandInService.setPaid(true);
		tap(p, R.string.buy);
		assertEquals("Failed to activate profile. Please contact support",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(App.isPro(p));

		// a pro user is told so and the screen closes
		App.currentUser.setPro(true);
		p = Host.launch(ProSettingsAct.class, new Intent());
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.getString(R.string.buy_code_was_ok), shadowOf(told).getMessage());
		told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(p.isFinishing());
	}

	/** The row of content_layout labelled so. */
	static View row(Activity a, String label) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.content_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.text);
			if (t != null && t.getText().toString().equals(label))
				return rows.getChildAt(i);
		}
		throw new AssertionError("no row " + label);
	}

	/** Taps the switch of the row labelled so, as the user would. */
	static void toggle(Activity a, String label) {
		// A row holds R.id.checked and R.id.unchecked. The visible one is clicked (checked when it
		// shows, unchecked otherwise), and that click flips the row.
		View r = row(a, label), off = r.findViewById(R.id.checked);
		(off.getVisibility() == View.VISIBLE ? off : r.findViewById(R.id.unchecked)).performClick();
		Host.settle();
	}

	/** Clicks the view showing exactly that text. */
	static void tap(Activity a, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches case-insensitively on any part of the text, so the loop
		// keeps only a view whose whole text equals the string and clicks the first one in
		// traversal order.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (((TextView) v).getText().toString().equals(a.getString(text))) {
				v.performClick();
				Host.settle();
				return;
			}
		throw new AssertionError("nothing shows " + a.getString(text));
	}

	/** The header's save button. */
	/** Opens a field's choice dialog and picks the row at that position. */
	private static void pick(Activity a, int field, int position) {
		// Clicking the field opens its choice dialog. The latest dialog's listView1 is the choice
		// list, clicked with position and id both set to position.
		a.findViewById(field).performClick();
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		Host.settle();
	}
}
