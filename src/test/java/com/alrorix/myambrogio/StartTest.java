/*
 * Robolectric tests of the app's start. SplashAct registers for push, keeps the id in its
 * "SplashAct" preferences and sends it to the server. It also asks for AmbrogioService and caches
 * the families, categories and subcategories lists. WelcomeAct then inserts nine preset events and
 * the default notification settings. The later tests show that each step runs only when its result
 * is missing: a stored id is kept, a cached list is not fetched again, and presets and settings
 * are added once.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.core.AmbrogioService;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.host.Host;
import com.alrorix.myambrogio.server.StandInServer;
import com.alrorix.myambrogio.settings.NotificheSettingsAct;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.utils.AndroidUtils;

public class StartTest extends AppTestCase {

	private static SharedPreferences push() {
		return Host.app().getSharedPreferences("SplashAct", Context.MODE_PRIVATE);
	}

	@Test
	public void splashRegistersForPushStartsTheServiceCachesTheCatalogueAndOpensWelcomeWithThePresets() throws Exception {
		StandInServer server = Host.start();
		Host.launch(SplashAct.class, new Intent(Intent.ACTION_MAIN));
		// The empty default makes a missing id fail the isEmpty check.
		String regid = push().getString(SplashAct.PROPERTY_REG_ID, "");
		assertFalse(regid.isEmpty());
		assertTrue(server.tokens().contains(regid));
		assertEquals(AmbrogioService.class.getName(),
				shadowOf(Host.app()).peekNextStartedService().getComponent().getClassName());
		Host.startServices();
		// next() launches the activity the splash asked to start.
		WelcomeAct welcome = (WelcomeAct) Host.next();
		assertNotNull(welcome);
		assertNotNull(App.getFamilies(welcome).search("id", "7"));
		assertNotNull(App.getCategories(welcome).search("id", "97"));
		assertNotNull(App.getSubCategories(welcome).search("id", "552"));
		DbAdapter db = new DbAdapter(welcome);
		db.open();
		assertEquals(9, db.countEvents());
		db.close();
		assertTrue(App.isVoiceEnabled(welcome));
		Host.picture(welcome, "WelcomeAct");
	}

	/** A later start keeps its push registration and fetches only the lists it lacks. */
	@Test
	public void aLaterStartKeepsTheRegistrationAndFetchesOnlyTheMissingLists() throws Exception {
		splash();
		Context c = Host.app();
		String regid = push().getString(SplashAct.PROPERTY_REG_ID, "");
		// a new registration would now give another id
		c.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE).edit().clear().commit();
		// A one-entry families list is cached and the other two lists are deleted. A size of 1
		// afterwards shows the present list was not fetched again, while the deleted lists were.
		SearchList<Selectable> fams = new SearchList<Selectable>();
		fams.add(new Selectable().setId("7").setName("Casa"));
		AndroidUtils.storeObject(c, fams, "families.list");
		c.deleteFile("categories.list");
		c.deleteFile("subcategories.list");

		assertNotNull(splash());
		assertEquals(regid, push().getString(SplashAct.PROPERTY_REG_ID, ""));
		assertEquals(1, App.getFamilies(c).size());
		assertNotNull(App.getCategories(c).search("id", "97"));
		assertNotNull(App.getSubCategories(c).search("id", "552"));
	}

	/** The presets carry their catalogue names; a second start adds none and keeps the user's settings. */
	@Test
	@SuppressWarnings("unchecked")
	public void welcomeInsertsThePresetsAndDefaultSettingsOnlyOnce() throws Exception {
		WelcomeAct welcome = splash();
		DbAdapter db = new DbAdapter(welcome);
		db.open();
		Event women = null;
		for (Event e : db.getEvents())
			if (e.getName().equals(welcome.getString(R.string.preset_women)))
				women = e;
		db.close();
		assertEquals(4, women.getMacrocategoriaId());
		assertEquals(48, women.getCategoriaId());
		assertEquals(552, women.getSottocategoriaId());
		assertEquals(App.getSubCategories(welcome).search("id", "552").getName(), women.getSottocategoria());

		String key = NotificheSettingsAct.class.getName();
		HashMap<String, String> values = (HashMap<String, String>) AndroidUtils.loadObject(welcome, key);
		// Alerts are on for family 7, and family 5 gets no entry; good night is set to 21:00 and
		// good morning to 9:00.
		assertEquals("1", values.get("family_7"));
		assertFalse(values.containsKey("family_5"));
		assertEquals("21:00", values.get("gn_time"));
		assertEquals("9:00", values.get("gm_time"));
		assertTrue(App.isGoodMorningEnabled(welcome) && App.isGoodNightEnabled(welcome));
		// The user switches good morning off; the second Welcome must not overwrite that choice.
		values.put("gm", "0");
		AndroidUtils.storeObject(welcome, values, key);

		Host.launch(WelcomeAct.class, new Intent());
		db = new DbAdapter(welcome);
		db.open();
		// Still nine, so the presets are not inserted twice.
		assertEquals(9, db.countEvents());
		db.close();
		assertFalse(App.isGoodMorningEnabled(welcome));
	}

	/** Welcome opened with no catalogue cached (the splash got none) inserts nothing; the next start does. */
	@Test
	public void welcomeWithoutTheCatalogueLeavesThePresetsToTheNextStart() throws Exception {
		// Launched without splash(), so no catalogue is cached.
		WelcomeAct welcome = Host.launch(WelcomeAct.class, new Intent());
		DbAdapter db = new DbAdapter(welcome).open();
		assertEquals(0, db.countEvents());
		splash();
		// The same open adapter sees the nine presets that the later start inserted.
		assertEquals(9, db.countEvents());
		db.close();
	}
}
