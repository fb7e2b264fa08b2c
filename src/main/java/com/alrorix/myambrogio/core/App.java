/*
 * Holds the app-wide static state and helpers every screen calls: server URLs, the logged user and
 * its stored credentials, cached catalogue lists, option lists built from string arrays,
 * per-screen settings, a file-backed queue of pending server actions, and the fonts and header
 * buttons. Session state lives in static fields and in the private preferences under PREF_KEY.
 * login sets currentUser, loadSso fills it from the stored credentials, and logout clears both.
 * Catalogue, settings, favourites and pending actions are loaded through AndroidUtils.loadObject
 * on every call.
 */
package com.alrorix.myambrogio.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.location.LocationClient;
import com.alrorix.myambrogio.BuildConfig;
import com.alrorix.myambrogio.EditEventAct;
import com.alrorix.myambrogio.HomeAct;
import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.Family;
import com.alrorix.myambrogio.bean.PendingAction;
import com.alrorix.myambrogio.bean.User;
import com.alrorix.myambrogio.settings.BackupSettingsAct;
import com.alrorix.myambrogio.settings.CalendarSettingsAct;
import com.alrorix.myambrogio.settings.NotificheSettingsAct;
import com.alrorix.myambrogio.settings.ProSettingsAct;
import com.alrorix.myambrogio.settings.ProfileSettingsAct;
import com.alrorix.myambrogio.settings.SyncSettingsAct;
import com.google.ical.compat.javautil.DateIterable;

import it.ap.baseproject.BaseApp;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.TaskCallback;
import it.ap.baseproject.utils.AndroidUtils;
import it.ap.baseproject.utils.BooleanUtils;
import it.ap.baseproject.utils.NumberUtils;
import it.ap.baseproject.utils.Recurrence;
import it.ap.baseproject.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.jdom2.Document;

/**
 * Application class: server pages, session, catalogue cache, option lists, settings, pending
 * actions and the header buttons every screen adds.
 */
public class App extends BaseApp<User> {

	/**
	 * The URLs are built once, when Config is first used, so the property must be set before then.
	 */
	public static class Config {
		/** From the system property ambrogio.base, so runs and tests choose the server. */
		public static final String BASE = base();
		public static final String URL_FAMILIES = BASE + "families.php";
		public static final String URL_CATEGORIES = BASE + "categories.php";
		public static final String URL_SUBCATEGORIES = BASE + "subcategories.php";
		public static final String URL_LOGIN = BASE + "login.php";
		public static final String URL_LOGIN_FB = BASE + "login_fb.php";
		public static final String URL_REGISTER = BASE + "register.php";
		public static final String URL_COMPANIES = BASE + "companies.php";
		public static final String URL_SYNC = BASE + "sync.php";
		public static final String URL_SYNC_FRIEND = BASE + "sync_friend.php";
		public static final String URL_SYNC_COMPANY = BASE + "sync_company.php";
		public static final String URL_RESYNC = BASE + "resync.php";
		public static final String URL_RESTORE = BASE + "restore.php";
		public static final String URL_DEL_EVENT = BASE + "del_event.php";
		public static final String URL_ACTIVE_CODE = BASE + "active_code.php";

		private static String base() {
			String b = System.getProperty("ambrogio.base", "http://localhost:8080/");
			return b.endsWith("/") ? b : b + "/";
		}
	}

	public static final boolean DEBUG = BuildConfig.DEBUG;

	/** Catalogue family ids: shopping list, travel (category-free, see Event.validate), all events. */
	public static final int ID_SPESA = 9;
	public static final int ID_VIAGGI = 8;
	public static final int ID_TUTTI = 5;

	/** At VAR_NUM_EVENTI or more events within VAR_NUM_ORE hours one shared voice is played. */
	public static final int VAR_NUM_ORE = 2;
	public static final int VAR_NUM_EVENTI = 3;

	public static final String FILE_FAVORITES = "favorites.list";
	private static final String FILE_PENDING = "pending_actions.list";

	public static final String BILLING_ITEM_UPGRADE = "upgrade_pro";
	/**
	 * activatePlusVersion sends whatever value this mutable static holds when it is called.
	 */
	public static String developerPayload = "upgrade_pro";

	/**
	 * Non-null does not mean logged in, because loadSso can set a user with id 0; isLogged checks
	 * the id.
	 */
	public static User currentUser;
	public static String loginError;
	public static GraphUser fbuser;
	public static LocationClient locationClient;

	/**
	 * Created lazily by overrideFonts and overrideFontsBold, then reused for the life of the
	 * process.
	 */
	private static Typeface font, fontBold;

	/** Home tiles: one colour per catalogue family position, the last one for friends. */
	private static final int[] HOME_ICONS = { R.drawable.app_tile_1, R.drawable.app_tile_2, R.drawable.app_tile_3,
			R.drawable.app_tile_4, R.drawable.app_tile_5, R.drawable.app_tile_6, R.drawable.app_tile_7,
			R.drawable.app_tile_8, R.drawable.app_tile_9, R.drawable.app_tile_10, R.drawable.app_tile_11,
			R.drawable.app_tile_friends };

	/** Recurrence ids 1 (none) to 9 as RRULE unit and amount, as EditEventAct.refreshRecurrenceEnd orders them. */
	private static final String[] FREQ_UNITS = { null, null, "DAILY", "WEEKLY", "WEEKLY", "MONTHLY", "MONTHLY",
			"MONTHLY", "MONTHLY", "YEARLY" };
	/**
	 * Indexed by recurrence id, like FREQ_UNITS. Id 4 is WEEKLY with interval 2 and id 8 is
	 * MONTHLY with interval 6; ids 0 and 1 have no unit.
	 */
	private static final int[] FREQ_AMOUNTS = { 0, 0, 1, 1, 2, 1, 2, 3, 6, 1 };

	/* SESSION */

	private static SharedPreferences prefs(Context c) {
		// PREF_KEY comes from BaseApp, and every session key (userid, username, password) lives in
		// this one private file.
		return c.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the server's user as the logged one. A user without password (the server leaves it
	 * out) takes the stored one for the same email, so the stored credentials stay usable.
	 */
	public static boolean login(Context c, User u) {
		// An id of 0 or less means the server did not identify the user. loginError gets the
		// message and currentUser is left unchanged.
		if (u == null || u.getId() <= 0) {
			loginError = c.getString(R.string.app_login_error);
			return false;
		}
		SharedPreferences p = prefs(c);
		// Example: the server returns a user with no password and its email equals the stored
		// username, so the stored password is copied in. For a different email the password stays
		// empty.
		if ((u.getPassword() == null || u.getPassword().equals("")) && u.getEmail() != null
				&& u.getEmail().equals(p.getString("username", null)))
			u.setPassword(p.getString("password", null));
		currentUser = u;
		loginError = null;
		p.edit().putInt("userid", u.getId()).commit();
		// Only a user with a password overwrites the stored credentials, so an empty password
		// never erases them.
		if (u.getPassword() != null && !u.getPassword().equals(""))
			storeSso(c, u.getEmail(), u.getPassword());
		return true;
	}

	public static void storeSso(Context c, String email, String password) {
		prefs(c).edit().putString("username", email).putString("password", password).commit();
	}

	/**
	 * Puts the stored credentials in currentUser; it counts as logged only after login.
	 */
	public static boolean loadSso(Context c) {
		String email = prefs(c).getString("username", "");
		String password = prefs(c).getString("password", "");
		if (email.equals("") || password.equals(""))
			return false;
		// The current user is reused when its email matches, keeping its id and profile. Otherwise
		// a bare User with id 0 is created.
		User u = (currentUser != null && email.equals(currentUser.getEmail())) ? currentUser : new User();
		u.setEmail(email);
		u.setPassword(password);
		currentUser = u;
		return true;
	}

	public static void logout(Context c) {
		// Removes the stored id and credentials as well as the in-memory users, so loadSso
		// afterwards returns false.
		prefs(c).edit().remove("userid").remove("username").remove("password").commit();
		currentUser = null;
		fbuser = null;
	}

	public static boolean isLogged(Context c) {
		return currentUser != null && currentUser.getId() > 0;
	}

	public static void startHome(Activity a) {
		a.startActivity(new Intent(a, HomeAct.class));
		a.finish();
	}

	public static boolean isPro(Context c) {
		return currentUser != null && currentUser.isPro();
	}

	/**
	 * Tells the server the upgrade was bought; the callback gets its answer.
	 */
	public static void activatePlusVersion(TaskCallback<Document> callback) {
		// currentUser must be set because its id is read here. The request runs asynchronously and
		// the callback receives the server's XML answer.
		new PostXmlTask(Config.URL_ACTIVE_CODE).addParam("user_id", "" + currentUser.getId())
				.addParam("sku", BILLING_ITEM_UPGRADE).addParam("developer_payload", developerPayload)
				.setVerbose(DEBUG).setAsync(true).setCallback(callback).execute();
	}

	/**
	 * Hands the signed-in Facebook user to the callback on the main thread; with nobody signed in
	 * the user has no id.
	 */
	public static void facebookLogin(Handler.Callback callback, Activity a) {
		GraphUser user = Session.getActiveSession().getUser();
		// Stands in for nobody signed in, so the callback always receives a user object.
		if (user == null)
			user = new GraphUser(null, null, null, null, null);
		// The message, with what 0, is queued on the main looper, so the callback runs later on
		// the main thread even when called from it.
		new Handler(Looper.getMainLooper(), callback).obtainMessage(0, user).sendToTarget();
	}

	private static Location getLocation() {
		// Null while the client is missing or not yet connected, and getLat and getLon then return
		// 0.
		return (locationClient != null && locationClient.isConnected()) ? locationClient.getLastLocation() : null;
	}

	public static double getLat() {
		Location l = getLocation();
		return l != null ? l.getLatitude() : 0;
	}

	public static double getLon() {
		Location l = getLocation();
		return l != null ? l.getLongitude() : 0;
	}

	/* CATALOGUE */

	/**
	 * The families SplashAct stored, each as a Family; null before the first fetch.
	 */
	@SuppressWarnings("unchecked")
	public static SearchList<Selectable> getFamilies(Context c) {
		SearchList<Selectable> list = (SearchList<Selectable>) AndroidUtils.loadObject(c, "families.list");
		if (list != null) {
			// Items stored as plain Selectables are replaced in place by Families carrying the
			// same fields and id, so callers such as getHomeFamilies can cast each item to Family.
			// The converted list is not written back here.
			for (int i = 0; i < list.size(); i++) {
				Selectable s = list.get(i);
				if (!(s instanceof Family)) {
					Family f = new Family();
					ReflectUtils.copy(s, f);
					list.set(i, f.setId(s.getId()));
				}
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public static SearchList<Selectable> getCategories(Context c) {
		return (SearchList<Selectable>) AndroidUtils.loadObject(c, "categories.list");
	}

	@SuppressWarnings("unchecked")
	public static SearchList<Selectable> getSubCategories(Context c) {
		return (SearchList<Selectable>) AndroidUtils.loadObject(c, "subcategories.list");
	}

	/**
	 * Always 12 tiles: the catalogue's families (blank tiles with id 0 when fewer than 11), then
	 * friends with id -1.
	 */
	public static SearchList<Family> getHomeFamilies(Context c) {
		SearchList<Family> res = new SearchList<Family>();
		SearchList<Selectable> fams = getFamilies(c);
		// n is 11, every tile but the last (friends) one. Example: 8 families take tiles 1 to 8,
		// three blank tiles follow, then friends. Any family past the eleventh is dropped.
		int n = HOME_ICONS.length - 1;
		if (fams != null) {
			for (Selectable s : fams) {
				if (res.size() < n)
					res.add(((Family) s).setIcon(HOME_ICONS[res.size()]));
			}
		}
		while (res.size() < n)
			res.add(new Family().setId(0).setName("").setIcon(R.drawable.app_tile_empty));
		res.add(new Family().setId(-1).setName(c.getString(R.string.app_friends)).setIcon(HOME_ICONS[n]));
		return res;
	}

	/**
	 * A real family to filter on: not the all-events tile 5, the friends tile or a blank one.
	 */
	public static boolean isFilterable(Family f) {
		// Blank tiles have id 0 and friends has -1, so the id > 0 check excludes both.
		return f != null && f.getIdInt() > 0 && f.getIdInt() != ID_TUTTI;
	}

	/* OPTIONS */

	private static SearchList<Selectable> options(Context c, int arrayRes, int[] ids) {
		// texts[i] is the label for ids[i], so the string array needs at least as many entries as
		// ids. Ids are stored as strings.
		String[] texts = c.getResources().getStringArray(arrayRes);
		SearchList<Selectable> res = new SearchList<Selectable>();
		for (int i = 0; i < ids.length; i++)
			res.add(new Selectable().setId(ids[i] + "").setName(texts[i]));
		return res;
	}

	/** Each alert's minutes before the event are its extra int. */
	public static SearchList<Selectable> getAlerts(Context c) {
		SearchList<Selectable> res = options(c, R.array.app_alerts, new int[] { 1, 2, 3, 4, 5, 6, 7 });
		// Parallel to ids 1 to 7: id 1 gets 0 minutes, id 5 gets 60 and id 7 gets 1440.
		int[] minutes = { 0, 5, 15, 30, 60, 120, 1440 };
		for (int i = 0; i < minutes.length; i++)
			res.get(i).setExtraInt(minutes[i]);
		return res;
	}

	/** Ids are minutes; 1440 is a whole day. */
	public static SearchList<Selectable> getDurations(Context c) {
		return options(c, R.array.app_durations, new int[] { 0, 30, 60, 120, 1440 });
	}

	public static SearchList<Selectable> getRecurrences(Context c) {
		return options(c, R.array.app_recurrences, new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
	}

	/** RRULE FREQ of a recurrence id, null for none or unknown. */
	public static String getFrequencyUnitById(int id) {
		// Ids 0 and 1, negatives and anything past 9 give null. Id 2 gives DAILY and ids 5 to 8
		// give MONTHLY.
		return (id > 1 && id < FREQ_UNITS.length) ? FREQ_UNITS[id] : null;
	}

	public static int getFrequencyAmount(int id) {
		// Uses the same range check as the unit, with 0 standing for no recurrence.
		return (id > 1 && id < FREQ_AMOUNTS.length) ? FREQ_AMOUNTS[id] : 0;
	}

	/**
	 * The recurrence id of an RRULE unit and amount; an amount with no exact match takes the unit's
	 * first id, an unknown unit gives 1 (none).
	 */
	public static int getFrequencyIdByUnit(String unit, int amount) {
		// Amounts below 1 count as 1. Example: MONTHLY with 4 has no exact id and falls back to 5;
		// WEEKLY with 2 gives 4. A null or unknown unit matches nothing and gives 1.
		if (amount < 1)
			amount = 1;
		for (int id = 2; id < FREQ_UNITS.length; id++) {
			if (FREQ_UNITS[id].equals(unit) && FREQ_AMOUNTS[id] == amount)
				return id;
		}
		for (int id = 2; id < FREQ_UNITS.length; id++) {
			if (FREQ_UNITS[id].equals(unit))
				return id;
		}
		return 1;
	}

	/**
	 * Dates of the series from the event's date to its fineRicorrenza, both included; only its own
	 * date when it does not recur.
	 */
	public static List<Date> getRecurrences(Event e) {
		List<Date> res = new ArrayList<Date>();
		Date start = e.getDate();
		Date end = e.getFineRicorrenza();
		String unit = getFrequencyUnitById(e.getRicorrenza());
		DateIterable dates = null;
		// With no unit (id 1 or unknown) or no end date, the event is a single date.
		if (unit != null && end != null) {
			// Recurrence reads the start as UTC and gives local times: shift the start by the zone
			// offset so each date keeps the event's clock time; milliseconds are put back.
			long t = start.getTime();
			// Example: in a zone one hour ahead of UTC, a 10:00 local start is passed as 10:00
			// UTC, which Recurrence turns back into 10:00 clock time.
			dates = Recurrence.rec("RRULE:FREQ=" + unit + ";INTERVAL=" + getFrequencyAmount(e.getRicorrenza()),
					new Date(t + TimeZone.getDefault().getOffset(t)));
		}
		if (dates == null) {
			res.add(start);
			return res;
		}
		for (Date d : dates) {
			Date date = new Date(d.getTime() + start.getTime() % 1000);
			// Dates come in ascending order, so the first one past end stops the loop, and one
			// equal to end is kept. Example: daily with the end two days after the start gives
			// three dates.
			if (date.after(end))
				break;
			res.add(date);
		}
		return res;
	}

	/* SETTINGS */

	/**
	 * A value of the HashMap a settings screen stores under its class name; def when missing or
	 * empty.
	 */
	@SuppressWarnings("unchecked")
	public static String getSettingString(Context c, Class<?> screen, String key, String def) {
		// Each settings screen saves one HashMap in a file named after its full class name. When
		// that file is missing, values is null and def is returned.
		HashMap<String, String> values = (HashMap<String, String>) AndroidUtils.loadObject(c, screen.getName());
		String s = values != null ? values.get(key) : null;
		return (s == null || s.equals("")) ? def : s;
	}

	public static boolean getSettingBoolean(Context c, Class<?> screen, String key, boolean def) {
		String s = getSettingString(c, screen, key, null);
		// A missing or empty value gives def; anything else goes through BooleanUtils.toBoolean.
		return s == null ? def : BooleanUtils.toBoolean(s);
	}

	public static int getSettingInt(Context c, Class<?> screen, String key, int def) {
		// A missing or empty value reaches NumberUtils.toInt as null, together with def.
		return NumberUtils.toInt(getSettingString(c, screen, key, null), def);
	}

	public static boolean isVoiceEnabled(Context c) {
		return getSettingBoolean(c, NotificheSettingsAct.class, "voice", false);
	}

	public static boolean isDoNotDisturb(Context c) {
		return getSettingBoolean(c, NotificheSettingsAct.class, "dnd", false);
	}

	public static boolean isGoodMorningEnabled(Context c) {
		return getSettingBoolean(c, NotificheSettingsAct.class, "gm", false);
	}

	public static boolean isGoodNightEnabled(Context c) {
		return getSettingBoolean(c, NotificheSettingsAct.class, "gn", false);
	}

	/** A family with no switch on the notifications screen (like 5) cannot be turned off. */
	public static boolean isFamilyAlertEnabled(Context c, String familyId) {
		return getSettingBoolean(c, NotificheSettingsAct.class, "family_" + familyId, true);
	}

	/** The family's own voice plays when both voices and the family's alerts are on. */
	public static boolean isFamilyVoiceEnabled(Context c, String familyId) {
		return isVoiceEnabled(c) && isFamilyAlertEnabled(c, familyId);
	}

	public static boolean isBackupEnabled(Context c) {
		return getSettingBoolean(c, BackupSettingsAct.class, "bck", false);
	}

	public static boolean isCalendarSyncEnabled(Context c) {
		return getSettingBoolean(c, SyncSettingsAct.class, "sync_calendar", false);
	}

	/** Base URI of the device calendar provider; "events" follows it. */
	public static String getCalendarUriBase(Context c) {
		return "content://" + CalendarContract.AUTHORITY + "/";
	}

	/** Rows of the settings list, each opening its screen. */
	public static SearchList<Selectable> getSettings(Context c) {
		// Ids 1 to 6 set the order of the rows, and each row's extra class is the screen it opens.
		SearchList<Selectable> res = new SearchList<Selectable>();
		res.add(new Selectable().setId("1").setName(c.getString(R.string.settings_profile)).setExtraClass(ProfileSettingsAct.class));
		res.add(new Selectable().setId("2").setName(c.getString(R.string.settings_notifications)).setExtraClass(NotificheSettingsAct.class));
		res.add(new Selectable().setId("3").setName(c.getString(R.string.settings_calendar)).setExtraClass(CalendarSettingsAct.class));
		res.add(new Selectable().setId("4").setName(c.getString(R.string.settings_backup)).setExtraClass(BackupSettingsAct.class));
		res.add(new Selectable().setId("5").setName(c.getString(R.string.settings_sync)).setExtraClass(SyncSettingsAct.class));
		res.add(new Selectable().setId("6").setName(c.getString(R.string.settings_pro)).setExtraClass(ProSettingsAct.class));
		return res;
	}

	public static Scheduler getScheduler(Context c) {
		// A new Scheduler on every call; nothing is kept here.
		return new Scheduler(c);
	}

	/* DATA */

	@SuppressWarnings("unchecked")
	public static SearchList<Azienda> getFavorites(Context c) {
		return (SearchList<Azienda>) AndroidUtils.loadObject(c, FILE_FAVORITES, new SearchList<Azienda>());
	}

	@SuppressWarnings("unchecked")
	private static SearchList<PendingAction> loadPending(Context c) {
		return (SearchList<PendingAction>) AndroidUtils.loadObject(c, FILE_PENDING, new SearchList<PendingAction>());
	}

	/** Queues an action for the server, kept in a file across restarts. */
	public static synchronized void addPendingAction(Context c, String action, String data) {
		// The three pending-action methods are synchronized on App, and each reads and rewrites
		// the whole file. Within the process, an add therefore cannot fall between a reset's read
		// and its write.
		SearchList<PendingAction> list = loadPending(c);
		PendingAction pa = new PendingAction();
		pa.action = action;
		pa.data = data;
		list.add(pa);
		AndroidUtils.storeObject(c, list, FILE_PENDING);
	}

	public static synchronized SearchList<PendingAction> getPendingActions(Context c, String action) {
		SearchList<PendingAction> res = new SearchList<PendingAction>();
		for (PendingAction pa : loadPending(c)) {
			// The file is left unchanged, so returned actions stay queued until
			// resetPendingActions removes their kind.
			if (pa.action.equals(action))
				res.add(pa);
		}
		return res;
	}

	public static synchronized void resetPendingActions(Context c, String action) {
		SearchList<PendingAction> list = loadPending(c);
		SearchList<PendingAction> keep = new SearchList<PendingAction>();
		for (PendingAction pa : list) {
			// Actions of other kinds are kept, in their original order.
			if (!pa.action.equals(action))
				keep.add(pa);
		}
		AndroidUtils.storeObject(c, keep, FILE_PENDING);
	}

	public static boolean isUiThread() {
		return AndroidUtils.isMainThread();
	}

	/** Opens the event form, preset to the family when it filters. */
	public static void newEvent(Context c, Family f) {
		Intent i = new Intent(c, EditEventAct.class);
		// Extras are added only for a real family. The all-events, friends and blank tiles open an
		// empty form.
		if (isFilterable(f)) {
			i.putExtra("macrocategoria_id", f.getIdInt());
			i.putExtra("macrocategoria_name", f.getName());
		}
		c.startActivity(i);
	}

	/* UI */

	public static void overrideFonts(Context c, View v) {
		// The asset is read once and cached in the static field for every later call.
		if (font == null)
			font = Typeface.createFromAsset(c.getAssets(), "fonts/font.ttf");
		setFont(v, font);
	}

	public static void overrideFontsBold(Context c, View v) {
		if (fontBold == null)
			fontBold = Typeface.createFromAsset(c.getAssets(), "fonts/font_bold.ttf");
		setFont(v, fontBold);
	}

	private static void setFont(View v, Typeface t) {
		// Walks the view tree depth-first. Button extends TextView, so header buttons get the font
		// too, while ImageButtons are skipped.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				setFont(g.getChildAt(i), t);
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(t);
		}
	}

	/**
	 * addBack and addHome put their buttons in icons_sx and the others in icons_dx, so the root
	 * layout must contain both ids.
	 */
	private static <V extends View> V addButton(View root, int containerId, V b, View.OnClickListener l) {
		// Sizes are in dp, scaled by the screen density: at density 2 the padding is 16 by 8
		// pixels and the side margins 4 pixels. The int casts drop fractional pixels.
		float d = b.getResources().getDisplayMetrics().density;
		b.setBackgroundResource(R.drawable.app_btn);
		b.setPadding((int) (8 * d), (int) (4 * d), (int) (8 * d), (int) (4 * d));
		b.setOnClickListener(l);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins((int) (2 * d), 0, (int) (2 * d), 0);
		((ViewGroup) root.findViewById(containerId)).addView(b, lp);
		return b;
	}

	private static Button textButton(Context c, String text) {
		Button b = new Button(c);
		b.setText(text);
		b.setTextColor(Color.WHITE);
		b.setTextSize(12);
		// TextView's setMinWidth and View's setMinimumWidth are separate minimums, and all four
		// are cleared so the button shrinks to its text plus the padding.
		b.setMinWidth(0);
		b.setMinHeight(0);
		b.setMinimumWidth(0);
		b.setMinimumHeight(0);
		return b;
	}

	public static void addBack(View root, View.OnClickListener l, Context c) {
		addButton(root, R.id.icons_sx, textButton(c, c.getString(R.string.app_back)), l);
	}

	/** Home button that closes the screen. */
	public static void addHome(View root, final Context c) {
		// c must be an Activity, because the listener casts it in order to finish the screen.
		addHome(root, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) c).finish();
			}
		}, c);
	}

	public static void addHome(View root, View.OnClickListener l, Context c) {
		addButton(root, R.id.icons_sx, textButton(c, c.getString(R.string.app_home)), l);
	}

	public static void addPlus(View root, View.OnClickListener l, Context c) {
		addButton(root, R.id.icons_dx, textButton(c, c.getString(R.string.app_plus)), l);
	}

	public static void addText(View root, int text, View.OnClickListener l, Context c) {
		addButton(root, R.id.icons_dx, textButton(c, c.getString(text)), l);
	}

	public static void addIcon(View root, int icon, View.OnClickListener l, Context c) {
		ImageButton b = new ImageButton(c);
		b.setImageResource(icon);
		addButton(root, R.id.icons_dx, b, l);
	}

	/** The share button, for SocialAuthAdapter.enable. */
	public static Button addShare(View root, View.OnClickListener l, Context c) {
		// Unlike the other adders, this one returns the button so the caller can pass it on.
		return addButton(root, R.id.icons_dx, textButton(c, c.getString(R.string.app_share)), l);
	}

	public static void addSettings(View root, View.OnClickListener l, Context c) {
		addButton(root, R.id.icons_dx, textButton(c, c.getString(R.string.app_settings)), l);
	}
}
