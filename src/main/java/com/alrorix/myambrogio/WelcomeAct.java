/*
 * Shows the entry screen for users who are not logged in, with account creation, normal login and
 * Facebook login. On creation it seeds an empty event database with dated presets taken from the
 * cached catalogue and stores default notification settings. It then goes straight to LoginAct
 * when App.loadSso reports true. Facebook login runs through App.facebookLogin and then a server
 * request; a normal XML reply logs the user in, and an error reply opens registration. onResume
 * closes the screen once App.isLogged is true, so the screen leaves the back stack after any
 * successful login.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.alrorix.myambrogio.bean.Family;
import com.alrorix.myambrogio.bean.User;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.settings.NotificheSettingsAct;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;

import java.util.HashMap;

import org.jdom2.Document;
import org.jdom2.Element;

public class WelcomeAct extends CommonAct {

	/**
	 * Returns false, so this screen does not ask the base class for the login check on resume.
	 */
	@Override
	public boolean checkLoginOnResume() {
		return false;
	}

	/**
	 * Seeds the database on first use with fixed presets and builds the default notification
	 * settings map.
	 */
	public void insertDummy(DbAdapter dba) {
		SearchList<Selectable> fams = App.getFamilies(this);
		SearchList<Selectable> cats = App.getCategories(this);
		SearchList<Selectable> subs = App.getSubCategories(this);
		// Without the catalogue (the splash could not fetch it) nothing is inserted: the database
		// stays empty, so the next start inserts the presets and settings.
		if (fams == null || cats == null || subs == null)
			return;
		// search returns the catalogue entry with the given id; each preset links one to three
		// catalogue levels (family, category, subcategory) and has a fixed dd/MM/yyyy date.
		dba.insertPreset("30/03/2014", getString(R.string.preset_daylight_start), fams.search("id", "7"));
		dba.insertPreset("01/05/2014", getString(R.string.preset_Labourday), fams.search("id", "11"));
		dba.insertPreset("26/10/2014", getString(R.string.preset_daylight_end), fams.search("id", "2"));

		dba.insertPreset("20/04/2014", getString(R.string.preset_easter), fams.search("id", "6"), cats.search("id",
				"96"));
		dba.insertPreset("14/02/2014", getString(R.string.preset_valentine), fams.search("id", "3"), cats.search("id",
				"87"));
		dba.insertPreset("08/03/2014", getString(R.string.preset_women), fams.search("id", "4"),
				cats.search("id", "48"), subs.search("id", "552"));
		dba.insertPreset("31/05/2014", getString(R.string.preset_tobacco), fams.search("id", "2"), cats.search("id",
				"90"));
		dba.insertPreset("06/07/2014", getString(R.string.preset_kiss), fams.search("id", "4"), cats.search("id", "51"),
				subs.search("id", "542"));

		dba.insertPreset("25/11/2014", getString(R.string.preset_violence), fams.search("id", "3"), cats.search("id",
				"88"));

		/* GLOBAL SETTINGS */

		HashMap<String, String> values = new HashMap<String, String>();
		// Every family that App.isFilterable accepts gets an entry "family_<id>" set to "1"; for
		// example, a filterable family with id 7 gives family_7 = "1".
		SearchList<Family> families = App.getHomeFamilies(this);
		for (Family f : families) {
			if (App.isFilterable(f))
				values.put("family_" + f.getId(), "1");
		}
		values.put("voice", "1");
		values.put("gn", "1");
		values.put("gm", "1");
		values.put("gn_time", "21:00");
		values.put("gm_time", "9:00");

		// Keyed by NotificheSettingsAct's class name, so that screen and this seed share one
		// stored map.
		AndroidUtils.storeObject(this, values, NotificheSettingsAct.class.getName());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes this screen when the user comes back already logged in, for example after
		// returning from LoginAct or RegisterAct.
		if (App.isLogged(this))
			finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));

		DbAdapter db = new DbAdapter(this);
		db.open();
		int count = db.countEvents();
		// Zero events marks a first run, or an earlier run in which the catalogue was unavailable
		// and nothing was inserted.
		if (count == 0) {
			insertDummy(db);
		}
		db.close();
		if (App.loadSso(this)) {
			// Clears any cached user before opening the login screen for single sign-on.
			App.currentUser = null;
			_loginClick(null);
		}
	}

	public void _createAccountClick(View v) {
		Intent registerIntent = new Intent(this, RegisterAct.class);
		startActivity(registerIntent);
	}

	public void _loginClick(View v) {
		Intent loginIntent = new Intent(this, LoginAct.class);
		startActivity(loginIntent);
	}

	private void _fbLogin(String id) {
		new PostXmlTask(App.Config.URL_LOGIN_FB).addParam("fb_id", id).setVerbose(true).setAsync(true)
				.setMask(new DialogMask(this, getString(R.string.loading_login))).execute(this, "onFbLogin");
	}

	public void onFbLogin(Document doc) {
		if (doc == null) {
			alert(null, getString(R.string.generic_error));
		} else {
			Element root = doc.getRootElement();
			// il login mi ha restituito un erroe --> si vuole registrare
			if (!isError(doc)) {

				// On a normal reply, the userInfo element is mapped onto a User; App.login decides
				// whether the session starts, and App.loginError holds the message shown
				// otherwise.
				User u = (User) ConfigHelper._fillObject(root.getChild("userInfo"), User.class, this);
				if (App.login(this, u))
					App.startHome(this);
				else
					alert(null, App.loginError);

			} else {
				_createAccountClick(null);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the active Facebook session so its login flow can finish.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

	}

	public void _fbLoginClick(View v) {
		final DialogMask mask = new DialogMask(this, getString(R.string.loading_login));
		mask.start(null);
		App.facebookLogin(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				GraphUser user = (GraphUser) msg.obj;
				App.fbuser = user;
				// With no Facebook id, no server login is tried and only the mask is closed.
				if (user.getId() != null)
					_fbLogin(user.getId());
				// This mask closes whatever the outcome; the server request started above shows
				// its own mask.
				mask.end();
				return false;
			}
		}, this);
	}

}
