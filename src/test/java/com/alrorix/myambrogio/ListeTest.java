/*
 * Drives the lists of a new event: the event form opens the main list screen, which leads to a
 * category picker and then an item picker, and each test checks the rows shown against the items
 * the database holds for the unsaved event. Every helper that acts on the screen settles
 * afterwards, so the next read sees the result. next() pops the queue of started intents, so each
 * call must name the activity the action just before it launched. The helpers are package-visible
 * and are reused by other tests.
 */
package com.alrorix.myambrogio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.host.Host;

public class ListeTest extends AppTestCase {

	/** The activity the app started last, created and shown (helpers here serve AmiciTest, AziendeTest too). */
	static <T extends Activity> ActivityController<T> next(Class<T> type) {
		// getNextStartedActivity removes the intent it returns; if nothing was started it returns
		// null and getComponent fails with an exception rather than an assertion.
		Intent i = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// The activity is built from the very intent that started it, so its extras reach it, and
		// setup takes it through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
		Host.settle();
		return c;
	}

	static ListView list(Activity a) {
		// The same id is used for every list screen and for the list inside a dialog, which choose
		// relies on.
		return (ListView) a.findViewById(R.id.listView1);
	}

	static View header(Activity a, int i) {
		// getChildAt gives null when i is past the last child.
		return ((ViewGroup) a.findViewById(R.id.icons_dx)).getChildAt(i);
	}

	/**
	 * A new adapter is opened for each call; it is closed only when f returns normally.
	 */
	static <T> T db(Function<DbAdapter, T> f) {
		DbAdapter db = new DbAdapter(Host.app());
		db.open();
		T t = f.apply(db);
		db.close();
		return t;
	}

	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Each row is built with no view to recycle; the tests compare with texts that end each
		// row in a newline, for example "Biscotti\nLatte\n" for two rows.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(Host.texts(lv.getAdapter().getView(i, null, lv)));
		return sb.toString();
	}

	/**
	 * Matching is by substring and returns the first row that matches, so a short text can hit a
	 * longer row placed before it.
	 */
	static int index(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (Host.texts(lv.getAdapter().getView(i, null, lv)).contains(text))
				return i;
		// The failure message lists every row, to show what was on screen.
		throw new AssertionError(text + " not in " + rows(lv));
	}

	static void row(ListView lv, String text) {
		int i = index(lv, text);
		// The position is passed as the row id as well, not the adapter's own item id.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		Host.settle();
	}

	/** Picks the row showing text in the last list dialog. */
	static void choose(String text) {
		// The settle comes first so that a dialog posted by the previous click exists before the
		// latest one is read.
		Host.settle();
		row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1), text);
	}

	/** Opens the list dialog the field binds and picks the row showing text. */
	static void pick(View field, String text) {
		field.performClick();
		choose(text);
	}

	/** Long-presses the row showing text and answers the context menu with choice. */
	static void longPress(ListView lv, String text, String choice) {
		int i = index(lv, text);
		// The listener is called directly with the row's view; the menu it opens is a list dialog,
		// which choose answers.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, i);
		choose(choice);
	}

	/** The event form with a family (and a category) picked, as the user does before opening its list. */
	private EditEventAct form(String family, String category) throws Exception {
		// The app is started and an account signed up before the form is opened.
		splash();
		signUp();
		EditEventAct form = Host.launch(EditEventAct.class, new Intent());
		pick(form.findViewById(R.id.macrocategory_field_container), family);
		// A null category leaves the category field untouched, as the travel list needs only a
		// family.
		if (category != null)
			pick(form.findViewById(R.id.category_field_cointainer), category);
		return form;
	}

	/** Rows of the new (unsaved) event's list. */
	private static int pending() {
		// Id 0 is the event that has not been saved yet.
		return db(d -> d.getEventItems(0).size());
	}

	private static boolean checked(String item) {
		return db(d -> d.getEventItems(0).search("item", item).isChecked());
	}

	@Test
	public void shoppingListTakesServerAndOwnItemsChecksAndDeletes() throws Exception {
		// The shopping-list button is used only after both family and category have been picked.
		form("Spesa", "Lista della spesa").findViewById(R.id.btn_lista_spesa).performClick();
		// The controller is kept so the main screen can be paused and resumed later to reload its
		// rows.
		ActivityController<ListaMainAct> mc = next(ListaMainAct.class);
		ListaMainAct main = mc.get();
		assertEquals("Lista della spesa", text(main, R.id.page_title));
		assertEquals("0", text(main, R.id.num));

		// The add action is called directly with a null view.
		main._doAdd(null);
		ListaCategoryAct cats = next(ListaCategoryAct.class).get();
		Host.picture(cats, "ListaCategoryAct");
		// The categories are filtered by family: a shopping category is shown, while the travel
		// category "Documenti" is not.
		assertTrue(rows(list(cats)).contains("Latticini"));
		assertFalse(rows(list(cats)).contains("Documenti"));
		row(list(cats), "Lista della spesa");
		ListaItemAct items = next(ListaItemAct.class).get();
		// The items are shown in the order the server sent them.
		assertEquals("Pane\nLatte\nAcqua\nUova\n", rows(list(items)));
		row(list(items), "Latte");
		// Typing a name that is not in the list and pressing txt_add creates the user's own item,
		// which is then ticked like the others.
		type(items, R.id.txt_search, "Biscotti");
		items.findViewById(R.id.txt_add).performClick();
		row(list(items), "Biscotti");
		Host.picture(items, "ListaItemAct");

		// Pausing and resuming the kept controller makes the main list show what was picked on the
		// other screens.
		mc.pause().resume();
		assertEquals("2", text(main, R.id.num));
		// The own item comes before Latte, so the rows do not keep the order in which they were
		// ticked.
		assertEquals("Biscotti\nLatte\n", rows(list(main)));
		// Each tap on a main row flips the stored checked flag, as the two reads of the database
		// show.
		row(list(main), "Latte");
		assertTrue(checked("Latte"));
		row(list(main), "Latte");
		assertFalse(checked("Latte"));
		// The "Annulla" choice leaves both stored rows; only "Elimina" removes the row, its count
		// and its database entry.
		longPress(list(main), "Biscotti", "Annulla");
		assertEquals(2, pending());
		longPress(list(main), "Biscotti", "Elimina");
		assertEquals("Latte\n", rows(list(main)));
		assertEquals("1", text(main, R.id.num));
		assertEquals(1, pending());
		Host.picture(main, "ListaMainAct");
	}

	@Test
	public void travelListFiltersUnchecksAndKeepsOwnItemsInTheirCategory() throws Exception {
		form("Viaggi", null).findViewById(R.id.btn_lista_viaggi).performClick();
		ListaMainAct main = next(ListaMainAct.class).get();
		assertEquals(main.getString(R.string.title_lista_viaggi), text(main, R.id.page_title));
		assertEquals(main.getString(R.string.num_items_viaggi), text(main, R.id.subtitle));
		main._doAdd(null);
		ListaCategoryAct cats = next(ListaCategoryAct.class).get();
		row(list(cats), "Documenti");
		ListaItemAct items = next(ListaItemAct.class).get();
		// The search is not case-sensitive: "PASS" leaves only the one matching item.
		type(items, R.id.txt_search, "PASS");
		assertEquals("Passaporto\n", rows(list(items)));
		row(list(items), "Passaporto");
		// Ticking an item in the picker stores it at once for the unsaved event.
		assertEquals(1, pending());
		row(list(cats), "Documenti"); // opened again, Passaporto is ticked: the tap takes it off
		items = next(ListaItemAct.class).get();
		row(list(items), "Passaporto");
		assertEquals(0, pending());
		// The own item is added while "Documenti" is open, so it belongs to that category.
		type(items, R.id.txt_search, "Ombrello");
		items.findViewById(R.id.txt_add).performClick();

		row(list(cats), "Abbigliamento");
		// Opening another category does not show it, while opening "Documenti" again does.
		assertFalse(rows(list(next(ListaItemAct.class).get())).contains("Ombrello"));
		row(list(cats), "Documenti");
		assertTrue(rows(list(next(ListaItemAct.class).get())).contains("Ombrello"));
	}

	/** The items' loading cancelled (Back on its mask) before they came: searching and adding still work. */
	@Test
	public void itemsAreSearchedAndAddedWithTheLoadingCancelled() throws Exception {
		form("Viaggi", null).findViewById(R.id.btn_lista_viaggi).performClick();
		next(ListaMainAct.class).get()._doAdd(null);
		ListaCategoryAct cats = next(ListaCategoryAct.class).get();
		// From here on, async tasks are handed to an executor that never runs them, so the items
		// request never comes back.
		ShadowPausedAsyncTask.overrideExecutor(r -> {}); // the request is still out
		row(list(cats), "Documenti");
		ListaItemAct items = next(ListaItemAct.class).get();
		// The latest dialog is the loading mask; cancelling it stands for pressing Back on it.
		ShadowDialog.getLatestDialog().cancel();
		Host.settle();
		type(items, R.id.txt_search, "Ombrello");
		// With nothing loaded the search shows no rows, but txt_add still adds the typed item.
		assertEquals("", rows(list(items)));
		items.findViewById(R.id.txt_add).performClick();
		assertEquals("Ombrello\n", rows(list(items)));
	}
}
