/*
 * Exercises it.ap.baseproject classes as the app uses them. The first test posts params and a file
 * through a remote helper to App.Config's URLs and parses the answer into beans. Other tests store
 * a bean with BaseDbAdapter, rebuild BaseApp from a stored login, keep pager images across
 * recreation, and check that a failed database download leaves the old file. Small tests follow
 * for config, fling, post, times, numbers, dumps and favourites. Offline paths are reached by
 * clearing the active network on the ConnectivityManager shadow.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Document;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.bean.User;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.host.Host;

import it.ap.baseproject.BaseApp;
import it.ap.baseproject.CoachMarkerAct;
import it.ap.baseproject.DbSync;
import it.ap.baseproject.adapters.GalleryPagerAdapter;
import it.ap.baseproject.beans.Bean;
import it.ap.baseproject.beans.GalleryItem;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.core.BaseDbAdapter;
import it.ap.baseproject.core.BaseDbHelper;
import it.ap.baseproject.core.BaseRemoteHelper;
import it.ap.baseproject.media.zoom.FlingAnimation;
import it.ap.baseproject.task.Command;
import it.ap.baseproject.task.PostTask;
import it.ap.baseproject.task.TaskCallback;
import it.ap.baseproject.utils.DateUtils;
import it.ap.baseproject.utils.NumberUtils;
import it.ap.baseproject.utils.StringUtils;
import it.ap.baseproject.utils.XmlUtils;

/** Job 14: the library's upload post (BaseRemoteHelper with files: PostXmlTask in upload mode) and BaseDbAdapter. */
public class LibraryTest extends AppTestCase {

	/** A remote helper as the library's users write one: a page, its params and files, the bean it answers. */
	private static class Accounts extends BaseRemoteHelper {
		Accounts() {
			// The helper gets the application context before _get is ever called.
			setContext(Host.app());
			setMask(false);
		}

		void register(HashMap<String, String> params, HashMap<String, File> files, TaskCallback<List<User>> cb) throws Exception {
			// Passing the files map makes the post carry the photo, and the answer reaches the
			// callback as a list of User beans.
			_get(cb, User.class, App.Config.URL_REGISTER, true, params, files);
		}
	}

	@Test
	public void uploadPostReachesTheServerAndItsAnswerIsParsed() throws Exception {
		File photo = new File(Host.app().getCacheDir(), "foto.png");
		// try-with-resources closes the file before it is posted.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("firstname", "Anežka");
		params.put("lastname", "Verdi");
		// The address includes nanoTime, so each run registers an address not used before.
		params.put("email", "anezka." + System.nanoTime() + "@example.com");
		params.put("password", "segreta");
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("photo", photo);
		// A one-slot array lets the anonymous callback hand back its result.
		final List<?>[] answer = new List<?>[1];
		TaskCallback<List<User>> cb = new TaskCallback<List<User>>() {
			public void callback(List<User> result) {
				answer[0] = result;
			}
		};
		new Accounts().register(params, files, cb);
		// Settling runs the post and its callback before the answer is read.
		Host.settle();
		User u = (User) answer[0].get(1); // <success/>, then <userInfo/>
		assertEquals(params.get("email"), u.getEmail());
		assertEquals("Anežka", u.getName());
		// A positive id shows that the answer carried the created user.
		assertTrue(u.getId() > 0);

		// With no active network, register throws instead of posting.
		shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		try {
			new Accounts().register(params, files, cb);
			// AssertionError is an Error, not an Exception, so the catch below does not swallow
			// it, and the test fails if the call returns.
			throw new AssertionError("posted without a network");
		} catch (Exception e) {
			// The offline message is checked word for word.
			assertEquals("Impossibile collegarsi alla rete.", e.getMessage());
		}
	}

	/** A bean of a table of its own, as the library's users write one. */
	public static class Note extends Bean {
		/**
		 * The test reads and sets these private fields directly, since Note is nested in it; store
		 * must fill in id on insert.
		 */
		private int id;
		private String text;

		/**
		 * The table name matches the table that the helper below creates.
		 */
		public static String getTable() {
			return "note";
		}
	}

	@Test
	public void storeInsertsANewBeanAndUpdatesAStoredOne() {
		BaseDbAdapter<BaseDbHelper> notes = new BaseDbAdapter<BaseDbHelper>(Host.app(), new BaseDbHelper(Host.app(), "notes.db", 1) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table note (id integer primary key autoincrement, text text)");
			}

			public void onUpgrade(SQLiteDatabase db, int from, int to) {
			}
		});
		Note n = new Note();
		n.text = "prima";
		// The first store inserts a row and writes the new id into the bean, and the second store
		// updates that row.
		assertTrue(notes.store(n));
		n.text = "dopo";
		assertTrue(notes.store(n));
		Cursor c = notes.open().getDatabase().rawQuery("select id, text from note", null);
		// There is one row only, so the second store did not insert again.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The row's id equals the id written back into the bean.
		assertEquals(n.id + "=dopo", c.getInt(0) + "=" + c.getString(1));
		c.close();
		notes.close();
	}

	@Test
	public void baseAppInstanceOfAFreshProcessReadsTheStoredLogIn() throws Exception {
		signUp();
		// The static singleton is cleared by reflection, as in a new process, so getInstance has
		// to rebuild it from what signUp stored.
		Field instance = BaseApp.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		assertTrue(BaseApp.getInstance(Host.app()).isLogged());
	}

	/** The library's coach, with two pages. */
	public static class Coach extends CoachMarkerAct {
		public Coach() {
			resources = new int[] { R.drawable.pill_1, R.drawable.pill_2 };
		}
	}

	/** A gallery of two pictures on the coach layout's pager. */
	public static class Gallery extends FragmentActivity {
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			setContentView(R.layout.coach);
			((ViewPager) findViewById(R.id.pager)).setAdapter(new GalleryPagerAdapter(getSupportFragmentManager(),
					Arrays.asList(new GalleryItem().setRes(R.drawable.pill_1), new GalleryItem().setRes(R.drawable.pill_2))));
		}
	}

	private static int shown(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// This returns 0 when the view shows no drawable, so a missing image fails the comparison
		// instead of throwing.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void pagerPagesKeepTheirImageWhenTheActivityIsRecreated() {
		ActivityController<Coach> coach = Robolectric.buildActivity(Coach.class).setup();
		assertEquals(R.drawable.pill_1, shown(coach.get(), R.id.coach_img));
		// After recreate, the first page must still show its image.
		coach.recreate();
		Host.settle();
		assertEquals(R.drawable.pill_1, shown(coach.get(), R.id.coach_img));

		ActivityController<Gallery> gallery = Robolectric.buildActivity(Gallery.class).setup();
		gallery.recreate();
		Host.settle();
		assertEquals(R.drawable.pill_1, shown(gallery.get(), R.id.gallery_detail_image));
	}

	@Test
	public void failedDatabaseDownloadKeepsTheStoredDatabase() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		File db = a.getDatabasePath("db.sqlite");
		// The databases directory may not exist yet in a new app.
		db.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(db)) {
			// The stored database is three bytes long, so any overwrite shows up in its length.
			out.write(new byte[] { 1, 2, 3 });
		}
		// The command does nothing; only doDownload's result and the file are checked.
		DbSync.initialize(a, App.Config.BASE + "db/", new Command<Object>() {
			public Object execute() {
				return null;
			}
		});
		Host.settle();
		Field instance = DbSync.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The singleton is read by reflection, and downloading version 2 returns FALSE.
		assertEquals(Boolean.FALSE, ((DbSync) instance.get(null)).doDownload(2)); // the server has no such file
		// The stored file still has its three bytes.
		assertEquals(3, db.length());
	}

	@Test
	public void noConfigDocumentAndAnEmptyJsonObjectFillNothing() throws Exception {
		// Offline, no config document is fetched, so the family list comes back empty.
		shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(0, ConfigHelper.getBeanArray("families", "family", Selectable.class, Host.app()).size());
		Selectable s = new Selectable();
		// fill with an empty object returns the same bean.
		assertSame(s, s.fill(new JSONObject()));
	}

	@Test
	public void aMostlyHorizontalFlingKeepsMoving() {
		FlingAnimation fling = new FlingAnimation();
		fling.setVelocityX(2000);
		fling.setVelocityY(5);
		// With x velocity 2000 against y velocity 5, an update at 16 ms still reports movement.
		assertTrue(fling.update(null, 16));
	}

	@Test
	public void postTaskWithoutParamsIsSent() {
		final Object[] body = new Object[1];
		// The task runs synchronously, so the callback has run by the time execute returns.
		new PostTask(App.Config.URL_FAMILIES).setAsync(false).setCallback(new TaskCallback<Object>() {
			public void callback(Object result) {
				body[0] = result;
			}
		}).execute();
		assertTrue(body[0].toString().contains("<family>"));
	}

	/** Times kept as hours*100+minutes (DateUtils): 9.29 is not 9.28 for a floating point remainder. */
	@Test
	public void timesKeepTheirMinutes() {
		// 929 is 9 h 29 min, so getMinutes gives 9 * 60 + 29 = 569; 57 is 0 h 57 min.
		assertEquals("09.29", DateUtils.getOrario(929));
		assertEquals("00.57", DateUtils.getOrario(57));
		assertEquals(9 * 60 + 29, DateUtils.getMinutes(929));
	}

	/** NumberUtils: a decimal string, boxed numbers for toLong, the first Fibonacci numbers. */
	@Test
	public void numbersConvertAndFibonacciNumbersAreFound() {
		// toInt truncates "2.5" to 2, and toLong does the same for the string below.
		assertEquals(2, NumberUtils.toInt("2.5", 0));
		// Long and Integer boxes both convert to long.
		assertEquals(7, NumberUtils.toLong(Long.valueOf(7)));
		assertEquals(3, NumberUtils.toLong(Integer.valueOf(3)));
		assertEquals(2, NumberUtils.toLong("2.5"));
		// 1, 2, 3 and 5 are Fibonacci numbers; 4 is not.
		for (int x : new int[] { 1, 2, 3, 5 })
			assertTrue(x + "", NumberUtils.isFib(x));
		assertFalse(NumberUtils.isFib(4));
	}

	/** A company with an ampersand in its name dumps as XML that parses back (ConfigHelper.dump), and as text. */
	@Test
	public void aCompanyDumpsAsXmlAndAsText() {
		Azienda a = new Azienda().setId(8).setName("Bar & Caffè <Duomo>");
		// The dump must escape the ampersand and the angle brackets for the XML to parse, and the
		// NAME child reads back unescaped.
		Document doc = XmlUtils.stringToDocument(ConfigHelper.dump(a));
		assertEquals(a.getName(), doc.getRootElement().getChildTextTrim("NAME"));
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// System.out is swapped to capture what StringUtils.dump prints, and it is restored in
		// finally even if dump throws.
		System.setOut(new PrintStream(text));
		try {
			StringUtils.dump(a);
		} finally {
			System.setOut(out);
		}
		// The text form prints name = value without escaping.
		assertTrue(text.toString(), text.toString().contains("name = Bar & Caffè <Duomo>"));
	}

	/** Adding a favourite stores the list (AndroidUtils.storeObject) and leaves no descriptor open on its file. */
	@Test
	public void aFavouriteIsStoredWithItsFileClosed() throws Exception {
		new Azienda().setId(21).setName("Forno Brera").addFavorite(Host.app());
		String path = Host.app().getFileStreamPath(App.FILE_FAVORITES).getCanonicalPath();
		// /proc/self/fd lists the process's open descriptors, and none of them may resolve to the
		// favourites file.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(path.equals(fd.getCanonicalPath()));
		// The list read back finds the company by its id.
		assertEquals("Forno Brera", App.getFavorites(Host.app()).search("id", 21).getName());
	}
}
