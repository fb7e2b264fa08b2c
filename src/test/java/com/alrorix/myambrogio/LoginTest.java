/*
 * Tests logging in by email and password, its refusals, the automatic login from stored
 * credentials and the social sign-in through com.facebook Session. Each test first signs up an
 * account and logs out again, so the server knows the user but the device does not. started() pops
 * the next started activity's class name, or null, which is how a test proves that no screen was
 * opened. On success the credentials land in the SESSION preferences read through
 * RegisterTest.session.
 */
package com.alrorix.myambrogio;

import static com.alrorix.myambrogio.RegisterTest.click;
import static com.alrorix.myambrogio.RegisterTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrorix.myambrogio.bean.User;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.host.Host;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginTest extends AppTestCase {

	private static String started() {
		Intent i = shadowOf(Host.app()).getNextStartedActivity();
		// Returning null, rather than failing, lets tests assert that nothing was started; each
		// call consumes one start.
		return i == null ? null : i.getComponent().getClassName();
	}

	/** A signed-up account, logged out again: the server knows it, the device does not. */
	private User account() {
		// signUp leaves the user logged in; logging out makes the next login in the test a real
		// one.
		User u = signUp();
		App.logout(Host.app());
		return u;
	}

	@Test
	public void logsInWithTheRightCredentialsAndStoresThem() throws Exception {
		User u = account();
		click(splash(), R.string.title_login);
		LoginAct login = (LoginAct) Host.next();
		Host.picture(login, "LoginAct");
		type(login, R.id.txt_email, u.getEmail());
		type(login, R.id.txt_password, "segreta");
		click(login, R.string.title_login);
		assertEquals(HomeAct.class.getName(), started());
		// After a successful login the login screen finishes itself while home starts.
		assertTrue(login.isFinishing());
		assertEquals(u.getId(), App.currentUser.getId());
		// The credentials are stored under the username and password keys.
		assertEquals(u.getEmail(), session().getString("username", null));
		assertEquals("segreta", session().getString("password", null));
	}

	/** Empty fields are refused before sending; wrong credentials are refused by the server. */
	@Test
	public void refusesEmptyFieldsAndWrongCredentials() throws Exception {
		User u = account();
		LoginAct login = Host.launch(LoginAct.class, new Intent());
		// Each step holds an email, a password and the expected message, in the order the form
		// checks them: empty email, then empty password, then a wrong password that only the
		// server can refuse.
		String[][] steps = { { "", "", login.getString(R.string.required_field, login.getString(R.string.label_email)) },
				{ u.getEmail(), "", login.getString(R.string.required_field, login.getString(R.string.password)) },
				{ u.getEmail(), "sbagliata", login.getString(R.string.generic_error) } };
		AlertDialog last = null;
		for (String[] step : steps) {
			type(login, R.id.txt_email, step[0]);
			type(login, R.id.txt_password, step[1]);
			click(login, R.string.title_login);
			// The old value of last is passed before the assignment takes effect, so this fails if
			// a click showed no new dialog.
			assertNotSame(last, last = ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(step[2], message());
		}
		// No step opened a screen, logged the user in or stored anything.
		assertNull(started());
		assertFalse(App.isLogged(login));
		assertNull(session().getString("username", null));
	}

	/** Stored credentials: WelcomeAct opens LoginAct, which logs in by itself and opens home. */
	@Test
	public void logsInByItselfFromStoredCredentials() throws Exception {
		User u = account();
		splash();
		// The credentials are stored after splash and before the welcome screen is created, so
		// that screen finds them.
		App.storeSso(Host.app(), u.getEmail(), "segreta");
		ActivityController<WelcomeAct> welcome = Robolectric.buildActivity(WelcomeAct.class).setup();
		// Right after setup nobody is logged in yet; the login happens in the LoginAct the welcome
		// screen opens.
		assertNull(App.currentUser);
		LoginAct login = (LoginAct) Host.next();
		// By the time Host.next returns it, LoginAct has filled in the stored email, logged in and
		// started home.
		assertEquals(u.getEmail(), ((EditText) login.findViewById(R.id.txt_email)).getText().toString());
		assertEquals(HomeAct.class.getName(), started());
		assertEquals(u.getId(), App.currentUser.getId());
		assertTrue(App.isLogged(login));
		// back on the welcome screen, a logged user leaves it
		welcome.pause().resume();
		// On resume the welcome screen sees the logged-in user and finishes.
		assertTrue(welcome.get().isFinishing());
	}

	/**
	 * Facebook: nobody signed in does nothing; an unknown profile registers prefilled from it, and
	 * then logs in to home.
	 */
	@Test
	public void facebookLogInRegistersAnUnknownProfileThenLogsItIn() throws Exception {
		WelcomeAct welcome = splash();
		click(welcome, R.string.fb_login);
		assertNull(started());
		assertNull(App.currentUser);
		// With no profile signed in, the click starts nothing and leaves no dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		String email = "luca." + System.nanoTime() + "@example.com";
		// The profile id and the email carry the current nanoTime, so the server has never seen
		// them.
		Session.signIn(new GraphUser("fb" + System.nanoTime(), "Luca", "Bianchi", "02/01/1980", email), null);
		click(welcome, R.string.fb_login);
		RegisterAct reg = (RegisterAct) Host.next();
		// An unknown profile opens registration with a message and the name, surname and email
		// taken from the profile.
		assertEquals(reg.getString(R.string.fb_login_register), message());
		assertEquals("Luca", ((EditText) reg.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("Bianchi", ((EditText) reg.findViewById(R.id.txt_surname)).getText().toString());
		assertEquals(email, ((EditText) reg.findViewById(R.id.txt_email)).getText().toString());
		type(reg, R.id.txt_password, "fbpass");
		type(reg, R.id.txt_password2, "fbpass");
		((CheckBox) reg.findViewById(R.id.chk1)).setChecked(true);
		click(reg, R.string.title_create_account);
		// Confirming the success dialog finishes the registration.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();

		// The same profile is now known, so the button logs in and goes straight to home.
		click(welcome, R.string.fb_login);
		assertEquals(HomeAct.class.getName(), started());
		assertEquals(email, App.currentUser.getEmail());
		assertTrue(App.isLogged(welcome));
	}
}
