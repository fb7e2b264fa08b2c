/*
 * Robolectric tests for the friends screens. Contacts are written into the device's contacts
 * provider, imported as friends through the phone-book picker, then called, mailed, searched,
 * deleted and chosen for an event form. friends builds the shared starting state: splash, sign-up,
 * two contacts, the home tile and two imports. answer plays a picker's reply back to the activity
 * that asked for it. The list helpers come statically from ListeTest.
 */
package com.alrorix.myambrogio;

import static com.alrorix.myambrogio.ListeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alrorix.myambrogio.bean.Friend;
import com.alrorix.myambrogio.host.Host;

public class AmiciTest extends AppTestCase {

	/**
	 * Static so other test classes, AziendeTest among them, can read the list of the picker that
	 * answer last drove; every answer call overwrites it.
	 */
	static Activity picker;

	/** A phone-book contact; kv are kinds of data rows ("phones", "emails", "postals") and their values. */
	private static void contact(String name, String... kv) {
		Uri base = Uri.parse("content://com.android.contacts/");
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		// The new contact's id is the last segment of the Uri the insert returns, and each data
		// row below is tied to it through contact_id.
		String id = Host.app().getContentResolver().insert(Uri.withAppendedPath(base, "contacts"), v).getLastPathSegment();
		// kv is read in pairs, kind then value, so it must have an even length.
		for (int i = 0; i < kv.length; i += 2) {
			v = new ContentValues();
			v.put("contact_id", id);
			v.put("data1", kv[i + 1]);
			// The kind becomes the last path segment, for example data/phones.
			Host.app().getContentResolver().insert(Uri.withAppendedPath(base, "data/" + kv[i]), v);
		}
	}

	/** The picker the caller started answers with its row showing rowText, as the system hands results back. */
	static Intent answer(Activity caller, Class<? extends Activity> type, String rowText, String screen) throws Exception {
		// Peeked rather than consumed, so the same request can be matched with the result further
		// down.
		Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
		Activity p = picker = next(type).get();
		if (screen != null)
			Host.picture(p, screen);
		row(list(p), rowText);
		// Tapping the row must have finished the picker; only then are its result code and intent
		// final.
		assertTrue(p.isFinishing());
		// Hands the picker's result to the caller's onActivityResult, the way the system does once
		// the picker has finished.
		shadowOf(caller).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		Host.settle();
		return shadowOf(p).getResultIntent();
	}

	/** Two contacts added from the phone book to the friends the home's last tile opens. */
	private AmiciAct friends() throws Exception {
		splash();
		signUp();
		contact("Luisa Bianchi", "phones", "333 1234567", "emails", "luisa@example.com", "postals", "Via Roma 1, Milano");
		contact("Anna Verdi", "phones", "02 555");
		HomeAct home = Host.launch(HomeAct.class, new Intent());
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 11, 11);
		Host.settle();
		AmiciAct amici = next(AmiciAct.class).get();
		// Each import starts again from the first header button, which opens the phone-book
		// picker.
		header(amici, 0).performClick();
		answer(amici, RubricaSelectorAct.class, "Luisa Bianchi", "RubricaSelectorAct");
		header(amici, 0).performClick();
		answer(amici, RubricaSelectorAct.class, "Anna Verdi", null);
		return amici;
	}

	private static Friend stored(String name) {
		return db(d -> d.getFriends().search("name", name));
	}

	@Test
	public void friendFromThePhoneBookIsCalledAndMailed() throws Exception {
		AmiciAct amici = friends();
		Host.picture(amici, "AmiciAct");
		// The picker shows the phone book sorted by name, while the friends list keeps the order
		// of import, as the search test shows.
		assertEquals("Anna Verdi\nLuisa Bianchi\n", rows(list(picker)));
		assertEquals("333 1234567", stored("Luisa Bianchi").getPhone());
		assertEquals("luisa@example.com", stored("Luisa Bianchi").getEmail());

		row(list(amici), "Luisa Bianchi");
		AmicoAct amico = next(AmicoAct.class).get();
		Host.picture(amico, "AmicoAct");
		assertEquals("Luisa Bianchi", text(amico, R.id.name));
		ViewGroup rows = (ViewGroup) amico.findViewById(R.id.content_layout);
		// Row 0 of the detail is the phone and row 1 the email, and each row's icon starts its own
		// intent.
		rows.getChildAt(0).findViewById(R.id.icon).performClick();
		Intent call = shadowOf(amico).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:333 1234567", call.getDataString());
		rows.getChildAt(1).findViewById(R.id.icon).performClick();
		// The mail intent comes wrapped in the started intent's EXTRA_INTENT, so it is unpacked
		// before its action is checked.
		Intent mail = shadowOf(amico).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("luisa@example.com", mail.getData().getSchemeSpecificPart());

		row(list(amici), "Anna Verdi");
		// The second contact was imported with a phone only, so its detail holds a single row.
		assertEquals(1, ((ViewGroup) next(AmicoAct.class).get().findViewById(R.id.content_layout)).getChildCount());
	}

	@Test
	public void searchFiltersAndLongPressDeletes() throws Exception {
		AmiciAct amici = friends();
		// The lowercase fragment still finds the capitalised surname, so the filter ignores case.
		type(amici, R.id.txt_search, "bian");
		assertEquals("Luisa Bianchi\n", rows(list(amici)));
		amici.findViewById(R.id.txt_clear).performClick();
		assertEquals("Luisa Bianchi\nAnna Verdi\n", rows(list(amici)));
		// Cancelling the long-press dialog keeps the row. The deletion is then made on a filtered
		// list, and clearing the search must still show it gone.
		longPress(list(amici), "Anna Verdi", "Annulla");
		type(amici, R.id.txt_search, "bian");
		longPress(list(amici), "Luisa Bianchi", "Elimina");
		amici.findViewById(R.id.txt_clear).performClick();
		assertEquals("Anna Verdi\n", rows(list(amici)));
		// The removal reaches the database, not only the adapter.
		assertEquals(null, stored("Luisa Bianchi"));
		assertEquals("Anna Verdi", stored("Anna Verdi").getName());
	}

	@Test
	public void eventFormTakesPeopleFromFriendsAndPhoneBookAndACompanyFromFriends() throws Exception {
		friends();
		EditEventAct form = Host.launch(EditEventAct.class, new Intent());
		form.findViewById(R.id.ppl_field_cointainer).performClick();
		// The entry in the chooser the field opens is found by its title string.
		choose(form.getString(R.string.title_friends));
		Intent got = answer(form, AmiciSelectorAct.class, "Anna Verdi", "AmiciSelectorAct");
		// The friends picker answers with the friend's database id as a string extra.
		assertEquals("" + stored("Anna Verdi").getId(), got.getStringExtra("id"));
		assertEquals("Anna Verdi", text(form, R.id.ppl));
		form.findViewById(R.id.ppl_field_cointainer).performClick();
		choose(form.getString(R.string.title_contacts));
		got = answer(form, RubricaSelectorAct.class, "Luisa Bianchi", null);
		// A phone-book pick carries the contact's postal address, and once two people are chosen
		// the field shows a count instead of a name.
		assertEquals("Via Roma 1, Milano", got.getStringExtra("address"));
		assertEquals("2 " + form.getString(R.string.selected), text(form, R.id.ppl));

		form.findViewById(R.id.company_field_cointainer).performClick();
		// For the company field this entry leads to AmiciSelectorAct, and the chosen friend's id
		// is kept as the field's tag.
		choose(form.getString(R.string.title_contacts));
		answer(form, AmiciSelectorAct.class, "Luisa Bianchi", null);
		assertEquals("Luisa Bianchi", text(form, R.id.company));
		assertEquals("" + stored("Luisa Bianchi").getId(), form.findViewById(R.id.company_field_cointainer).getTag(R.string.tag_value));
	}

	@Test
	public void friendAddedWhileSearchingJoinsTheFullList() throws Exception {
		AmiciAct amici = friends();
		contact("Carlo Neri", "phones", "06 111");
		type(amici, R.id.txt_search, "bian");
		header(amici, 0).performClick();
		answer(amici, RubricaSelectorAct.class, "Carlo Neri", null);
		// The import made during a search leaves the filter in place, so the new friend stays
		// hidden until the search is cleared, and then shows up last.
		assertEquals("Luisa Bianchi\n", rows(list(amici)));
		amici.findViewById(R.id.txt_clear).performClick();
		assertEquals("Luisa Bianchi\nAnna Verdi\nCarlo Neri\n", rows(list(amici)));
	}
}
