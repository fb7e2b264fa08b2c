/*
 * Tests account creation from the welcome screen: a full form that the server accepts, a duplicate
 * email that it refuses, and the form's own checks, which stop the registration one at a time
 * before anything is sent. click finds a button by its shown text and settles afterwards; it and
 * session are also used by LoginTest. Emails carry System.nanoTime so each run registers an
 * address the server has not seen.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrorix.myambrogio.host.Host;

public class RegisterTest extends AppTestCase {

	private RegisterAct open() throws Exception {
		WelcomeAct welcome = splash();
		click(welcome, R.string.title_create_account);
		return (RegisterAct) Host.next();
	}

	/** Clicks the button showing that text. */
	static void click(Activity a, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Android matches the text case-insensitively as contained in each view's text, so labels
		// may be found as well; only a Button is clicked.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof Button) {
				v.performClick();
				Host.settle();
				return;
			}
		// No button showed the text.
		throw new AssertionError("no button " + a.getString(text));
	}

	static SharedPreferences session() {
		return Host.app().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
	}

	/**
	 * Fills every field validly, with matching passwords and only the first box checked.
	 */
	private static void form(RegisterAct reg, String email) {
		type(reg, R.id.txt_name, "Anna");
		type(reg, R.id.txt_surname, "Verdi");
		type(reg, R.id.txt_email, email);
		type(reg, R.id.txt_password, "pw123");
		type(reg, R.id.txt_password2, "pw123");
		((CheckBox) reg.findViewById(R.id.chk1)).setChecked(true);
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void registersTheAccountAndStoresTheCredentials() throws Exception {
		RegisterAct reg = open();
		Host.picture(reg, "RegisterAct");
		form(reg, "anna." + System.nanoTime() + "@example.com");
		// The email is read back from the field to compare it with what gets stored.
		String email = ((EditText) reg.findViewById(R.id.txt_email)).getText().toString();
		click(reg, R.string.title_create_account);
		assertEquals(reg.getString(R.string.registration_ok), message());
		// Only confirming the success dialog finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(reg.isFinishing());
		assertEquals(email, session().getString("username", null));
		assertEquals("pw123", session().getString("password", null));

		// a second account on the same email is refused by the server
		RegisterAct again = Host.launch(RegisterAct.class, new Intent());
		// The same email again: the form passes its checks, but the server answers with the
		// generic error and the screen stays open.
		form(again, email);
		click(again, R.string.title_create_account);
		assertEquals(again.getString(R.string.generic_error), message());
		assertFalse(again.isFinishing());
	}

	/** Each check stops the form in turn; only the first box must be checked, the hidden second never. */
	@Test
	public void fieldChecksStopTheRegistrationUntilAllPass() throws Exception {
		RegisterAct reg = open();
		// The second box is hidden for the whole test.
		assertEquals(View.GONE, reg.findViewById(R.id.chk2).getVisibility());
		String email = "bruno." + System.nanoTime() + "@example.com";
		// Each step is a field id, the value typed after the click and the message that click must
		// show: empty name, empty surname, then email, with its message not compared, then empty
		// second password, mismatched passwords, and finally the unchecked box, where nothing is
		// typed.
		Object[][] steps = {
				{ R.id.txt_name, "Bruno", reg.getString(R.string.required_field, reg.getString(R.string.name)) },
				{ R.id.txt_surname, "Neri", reg.getString(R.string.required_field, reg.getString(R.string.surname)) },
				{ R.id.txt_email, email, null },
				{ R.id.txt_password, "uno", reg.getString(R.string.required_field, reg.getString(R.string.password)) },
				{ R.id.txt_password2, "due", reg.getString(R.string.required_field, reg.getString(R.string.password2)) },
				{ R.id.txt_password2, "uno", reg.getString(R.string.password_match) },
				{ 0, null, reg.getString(R.string.must_check_1) } };
		AlertDialog last = null;
		for (Object[] step : steps) {
			click(reg, R.string.title_create_account);
			// The old value of last is passed before the assignment, so each click must show a new
			// dialog.
			assertNotSame(last, last = ShadowAlertDialog.getLatestAlertDialog());
			if (step[2] != null)
				assertEquals(step[2], message());
			if (step[1] != null)
				type(reg, (Integer) step[0], (String) step[1]);
		}
		// nothing was sent before: the server takes this email now
		((CheckBox) reg.findViewById(R.id.chk1)).setChecked(true);
		// With every check passed the server accepts this email, which proves no earlier click
		// sent it.
		click(reg, R.string.title_create_account);
		assertEquals(reg.getString(R.string.registration_ok), message());
	}
}
