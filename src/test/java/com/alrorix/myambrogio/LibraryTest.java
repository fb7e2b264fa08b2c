package com.alrorix.myambrogio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.alrorix.myambrogio.bean.User;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.host.Host;

import it.ap.baseproject.beans.Bean;
import it.ap.baseproject.core.BaseDbAdapter;
import it.ap.baseproject.core.BaseDbHelper;
import it.ap.baseproject.core.BaseRemoteHelper;
import it.ap.baseproject.task.TaskCallback;

/** Job 14: the library's upload post (BaseRemoteHelper with files: PostXmlTask in upload mode) and BaseDbAdapter. */
public class LibraryTest extends AppTestCase {

	/** A remote helper as the library's users write one: a page, its params and files, the bean it answers. */
	private static class Accounts extends BaseRemoteHelper {
		Accounts() {
			setContext(Host.app());
			setMask(false);
		}

		void register(HashMap<String, String> params, HashMap<String, File> files, TaskCallback<List<User>> cb) throws Exception {
			_get(cb, User.class, App.Config.URL_REGISTER, true, params, files);
		}
	}

	@Test
	public void uploadPostReachesTheServerAndItsAnswerIsParsed() throws Exception {
		File photo = new File(Host.app().getCacheDir(), "foto.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("firstname", "Giulia");
		params.put("lastname", "Verdi");
		params.put("email", "giulia." + System.nanoTime() + "@example.com");
		params.put("password", "segreta");
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("photo", photo);
		final List<?>[] answer = new List<?>[1];
		TaskCallback<List<User>> cb = new TaskCallback<List<User>>() {
			public void callback(List<User> result) {
				answer[0] = result;
			}
		};
		new Accounts().register(params, files, cb);
		Host.settle();
		User u = (User) answer[0].get(1); // <success/>, then <userInfo/>
		assertEquals(params.get("email"), u.getEmail());
		assertEquals("Giulia", u.getName());
		assertTrue(u.getId() > 0);

		shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		try {
			new Accounts().register(params, files, cb);
			throw new AssertionError("posted without a network");
		} catch (Exception e) {
			assertEquals("Impossibile collegarsi alla rete.", e.getMessage());
		}
	}

	/** A bean of a table of its own, as the library's users write one. */
	public static class Note extends Bean {
		private int id;
		private String text;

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
		assertTrue(notes.store(n));
		n.text = "dopo";
		assertTrue(notes.store(n));
		Cursor c = notes.open().getDatabase().rawQuery("select id, text from note", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(n.id + "=dopo", c.getInt(0) + "=" + c.getString(1));
		c.close();
		notes.close();
	}
}
