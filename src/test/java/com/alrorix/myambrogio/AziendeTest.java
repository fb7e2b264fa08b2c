/*
 * Robolectric tests for the companies screens: nearby suggestions paged on scroll, search by
 * keyword, family and category, the favourites list and its filters, a company's detail actions,
 * the map, a pro user's own companies, and picking a company for an event form. suggestions and
 * favourites build the starting screens on top of splash and signUp, with or without a last known
 * location. drag, star, tap and icon drive views by touch or by the texts they show. The expected
 * names, counts and distances follow from the companies the server returns for that location.
 */
package com.alrorix.myambrogio;

import static com.alrorix.myambrogio.AmiciTest.answer;
import static com.alrorix.myambrogio.ListeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.host.Host;

import org.brickred.socialauth.android.SocialAuthAdapter;
import org.robolectric.shadows.ShadowAlertDialog;

public class AziendeTest extends AppTestCase {

	/** The suggestions the home footer opens, for a user last seen at the Duomo or nowhere. */
	private AziendeAct suggestions(boolean located) throws Exception {
		splash();
		signUp();
		if (located) {
			// A GPS fix at these coordinates becomes the last known location. Without it the
			// suggestions come in a different order, as searchByNameFamilyAndCategory shows.
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(45.4642);
			l.setLongitude(9.1900);
			shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		}
		// The home handler is called directly with a null view instead of a click.
		Host.launch(HomeAct.class, new Intent())._openSuggests(null);
		return next(AziendeAct.class).get();
	}

	/** Two favourites starred among the suggestions, then the favourites screen. */
	private PreferitiAct favourites() throws Exception {
		AziendeAct az = suggestions(true);
		star(list(az), "Farmacia Duomo");
		star(list(az), "Latteria San Marco");
		az._openFavorites(null);
		// Opening the favourites closes the suggestions screen.
		assertTrue(az.isFinishing());
		return next(PreferitiAct.class).get();
	}

	/** Drags the list a finger's length upwards and lets go. */
	private static void drag(ListView lv) {
		// The finger starts 10 px above the bottom edge, halfway across.
		int x = lv.getWidth() / 2, y = lv.getHeight() - 10;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 40 px apart, at 20 ms steps up to 200 ms, carry the finger 400 px up. The up
		// event at the same point, at 400 ms, ends the gesture there.
		for (int i = 1; i <= 10; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, x, y - 400, 0));
		Host.settle();
	}

	/** Taps the star of the row showing name. */
	private static void star(ListView lv, String name) {
		int i = index(lv, name);
		// The row is scrolled into view first, because only visible rows have child views to
		// click.
		lv.setSelection(i);
		Host.settle();
		// Child views are counted from the first visible row, so the adapter position is shifted
		// by it: position 12 with row 8 first visible is child 4.
		lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.preferiti_off).performClick();
	}

	private static void search(AziendeAct a) {
		a._doSearch(null);
		Host.settle();
	}

	/** Taps the innermost clickable view showing text; true when one was found. */
	private static boolean tap(View v, String text) {
		// Depth first, children before their group, so the innermost clickable match wins and the
		// search stops at the first click that succeeds.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (tap(((ViewGroup) v).getChildAt(i), text))
				return true;
		// performClick is reached only for a clickable view whose texts contain text, and its
		// return value decides success.
		return v.isClickable() && Host.texts(v).contains(text) && v.performClick();
	}

	/** Taps the icon of the detail row whose texts start with text; the intent it starts. */
	private static Intent icon(Activity a, String text) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.content_layout);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (Host.texts(rows.getChildAt(i)).startsWith(text + "\n"))
				rows.getChildAt(i).findViewById(R.id.icon).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static Azienda own() {
		// The first company stored locally, or null when there is none.
		return db(d -> d.getAziende().isEmpty() ? null : d.getAziende().get(0));
	}

	@Test
	public void suggestionsNearestFirstPageOnScrollAndBecomeFavourites() throws Exception {
		AziendeAct az = suggestions(true);
		Host.picture(az, "AziendeAct");
		// The first page holds 10 rows; one drag brings the total to 16.
		assertEquals(10, list(az).getAdapter().getCount());
		// Each row reads as the name, an optional Suggerita badge, then the distance in km,
		// nearest first for the given fix.
		assertTrue(rows(list(az)).startsWith("Farmacia Duomo\n0,0 km\nSupermercato Centrale\nSuggerita\n0,5 km\n"));
		drag(list(az));
		assertEquals(16, list(az).getAdapter().getCount());
		drag(list(az)); // the last page came back short: nothing more to load
		assertEquals(16, list(az).getAdapter().getCount());
		star(list(az), "Trattoria Isola");
		assertNotNull(App.getFavorites(az).search("name", "Trattoria Isola"));
		// The first header button opens the map, and its markers are then found by their text.
		header(az, 0).performClick();
		MapAct map = next(MapAct.class).get();
		assertTrue(tap(map.getWindow().getDecorView(), "Trattoria Isola"));
		assertEquals("Trattoria Isola", text(next(AziendaAct.class).get(), R.id.name));
	}

	@Test
	public void searchByNameFamilyAndCategory() throws Exception {
		AziendeAct az = suggestions(false);
		// With no location the suggestions start with a different company than in the located
		// case.
		assertTrue(rows(list(az)).startsWith("Studio Dentistico Brera\nSuggerita\nFarmacia Duomo\n"));
		type(az, R.id.keyword, "trattoria");
		search(az);
		assertEquals("Trattoria Isola\n", rows(list(az)));
		// The keyword is emptied so only the chosen family filters, which leaves three companies.
		type(az, R.id.keyword, "");
		pick(az.findViewById(R.id.macrocategory_field_container), "Spesa");
		search(az);
		assertEquals(3, list(az).getAdapter().getCount());
		pick(az.findViewById(R.id.category_field_cointainer), "Latticini");
		search(az);
		assertEquals("Latteria San Marco\n", rows(list(az)));
	}

	@Test
	public void companyIsStarredCalledMailedBrowsedMappedAndStartsAnEvent() throws Exception {
		AziendeAct az = suggestions(true);
		row(list(az), "Supermercato Centrale");
		AziendaAct a = next(AziendaAct.class).get();
		Host.picture(a, "AziendaAct");
		assertNotNull(((ImageView) a.findViewById(R.id.img)).getDrawable()); // fetched from the server
		// The GOOGLEPLUS provider is signed in so that choosing item 2 of the share dialog can
		// post; the text posted must equal the detail's share message.
		SocialAuthAdapter.signIn(SocialAuthAdapter.Provider.GOOGLEPLUS);
		a.findViewById(R.id.share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(a.getShareMessage(), SocialAuthAdapter.getLastPosted());
		// The edit button stays hidden for a company that came from the server.
		assertFalse(a.findViewById(R.id.btn_edit).isShown());
		a.findViewById(R.id.preferiti_add).performClick();
		assertNotNull(App.getFavorites(a).search("name", "Supermercato Centrale"));
		a.findViewById(R.id.preferiti_remove).performClick();
		assertEquals(0, App.getFavorites(a).size());
		// Removing a favourite from a server company's detail keeps the detail open, unlike
		// removing an own company at the end of the pro test.
		assertFalse(a.isFinishing());

		assertEquals("tel:02 1234508", icon(a, "Telefono").getDataString());
		Intent mail = icon(a, "Email").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("servizio@supercentrale.example", mail.getData().getSchemeSpecificPart());
		assertEquals("http://supercentrale.example", icon(a, a.getString(R.string.label_web)).getDataString());
		a._createEvent(null);
		Intent ev = shadowOf(a).getNextStartedActivity();
		// The event intent carries the company's family id, its name and a type telling where it
		// came from.
		assertEquals(9, ev.getIntExtra("macrocategoria_id", 0));
		assertEquals("Supermercato Centrale", ev.getStringExtra("azienda_name"));
		assertEquals("1", ev.getStringExtra("azienda_type")); // not a favourite: from the server
		// The intent from the address row is launched directly as MapAct, which must show this
		// company's marker with its list label.
		MapAct map = Host.launch(MapAct.class, icon(a, "Indirizzo"));
		Host.picture(map, "MapAct");
		assertTrue(tap(map.getWindow().getDecorView(), "Supermercato Centrale\nLista della spesa"));
		assertEquals("Supermercato Centrale", text(next(AziendaAct.class).get(), R.id.name));
	}

	@Test
	public void favouritesFilterOpenTheTappedCompanyAndRefuseNonProUsersANewOne() throws Exception {
		// A third favourite saved directly in family 10, so the list holds it besides the two
		// starred ones.
		new Azienda().setId(13).setName("Palestra Sempione").setMacrocategoriaId("10").addFavorite(Host.app());
		PreferitiAct pref = favourites();
		Host.picture(pref, "PreferitiAct");
		pick(pref.findViewById(R.id.macrocategory_field_container), "Scuola");
		search(pref);
		assertEquals(0, list(pref).getAdapter().getCount()); // family 1 is not 10
		// A user who is not pro sees a single header button and so no way to add a company.
		assertEquals(1, ((ViewGroup) pref.findViewById(R.id.icons_dx)).getChildCount());
		pick(pref.findViewById(R.id.macrocategory_field_container), "Salute");
		search(pref);
		assertEquals("Farmacia Duomo\n0,0 km\n", rows(list(pref)));
		pick(pref.findViewById(R.id.macrocategory_field_container), "Spesa");
		search(pref);
		row(list(pref), "Latteria San Marco");
		assertEquals("Latteria San Marco", text(next(AziendaAct.class).get(), R.id.name));
		pick(pref.findViewById(R.id.category_field_cointainer), "Frutta e verdura");
		search(pref);
		assertEquals(0, list(pref).getAdapter().getCount());
	}

	@Test
	public void proUserAddsEditsMapsAndRemovesAnOwnCompanyWithItsPicture() throws Exception {
		favourites();
		// The user becomes pro only after the favourites exist. A fresh PreferitiAct is then set
		// up through a controller so it can be paused and resumed later.
		App.currentUser.setPro(true);
		ActivityController<PreferitiAct> pc = Robolectric.buildActivity(PreferitiAct.class).setup();
		PreferitiAct pref = pc.get();
		header(pref, 0).performClick();
		NuovaAziendaAct nuova = next(NuovaAziendaAct.class).get();
		pick(nuova.findViewById(R.id.macrocategory_field_container), "Salute");
		pick(nuova.findViewById(R.id.category_field_cointainer), "Visite mediche");
		type(nuova, R.id.name, "Studio Rossi");
		type(nuova, R.id.phone, "02 777");
		nuova.findViewById(R.id.pic).performClick();
		Intent request = shadowOf(nuova).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		// A 400 by 200 JPEG is written to the cache dir and handed back as the picked image's Uri.
		File f = new File(Host.app().getCacheDir(), "foto.jpg");
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFC83C3C);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(nuova).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// The preview reports an intrinsic height of 250 px for a source 200 px tall, so the
		// picture is rescaled when loaded.
		assertEquals(250, ((ImageView) nuova.findViewById(R.id.pic)).getDrawable().getIntrinsicHeight());
		Host.picture(nuova, "NuovaAziendaAct");
		header(nuova, 0).performClick();
		assertTrue(nuova.isFinishing());
		// The chosen category is stored by its id, here 20, and the picture by its file Uri.
		assertEquals("20", own().getCategoriaId());
		assertEquals(Uri.fromFile(f).toString(), own().getImage());

		// Cycling through pause and resume lets the list pick up the company just added.
		pc.pause().resume();
		header(pref, 1).performClick();
		MapAct map = next(MapAct.class).get();
		// The own company gets no marker on the map, while favourites do.
		assertFalse(Host.texts(map.getWindow().getDecorView()).contains("Studio Rossi"));
		assertTrue(tap(map.getWindow().getDecorView(), "Latteria San Marco"));
		assertEquals("Latteria San Marco", text(next(AziendaAct.class).get(), R.id.name));

		row(list(pref), "Studio Rossi");
		AziendaAct a = next(AziendaAct.class).get();
		assertNotNull(((ImageView) a.findViewById(R.id.img)).getDrawable());
		a.findViewById(R.id.btn_edit).performClick();
		NuovaAziendaAct edit = next(NuovaAziendaAct.class).get();
		assertEquals("Visite mediche", text(edit, R.id.category));
		type(edit, R.id.name, "Studio Rossi e Figli");
		header(edit, 0).performClick();
		assertEquals("Studio Rossi e Figli", own().getName());
		// Editing updates the stored row in place instead of adding a second one.
		assertEquals(1, (int) db(d -> d.getAziende().size()));
		// For an own company, remove deletes it from the database and closes the detail.
		a.findViewById(R.id.preferiti_remove).performClick();
		assertNull(own());
		assertTrue(a.isFinishing());
	}

	@Test
	public void eventFormTakesACompanyFromSuggestionsOrFavourites() throws Exception {
		favourites();
		// The company is put straight into the database; the favourites picker must leave it out.
		db(d -> d.insertAzienda(new Azienda().setName("Studio Rossi").setLocal(true))); // a local company is no favourite
		EditEventAct form = Host.launch(EditEventAct.class, new Intent());
		form.findViewById(R.id.company_field_cointainer).performClick();
		choose(form.getString(R.string.title_suggests));
		// The suggestions picker answers with the company id as an int extra, and the form fills
		// in both company and address.
		assertEquals(2, answer(form, AziendeSelectorAct.class, "Farmacia Duomo", "AziendeSelectorAct").getIntExtra("id", 0));
		// Picker rows have no star button, unlike the rows of the suggestions screen.
		assertNull(list(AmiciTest.picker).getAdapter().getView(0, null, null).findViewById(R.id.preferiti_off));
		assertEquals("Farmacia Duomo", text(form, R.id.company));
		assertEquals("Piazza del Duomo 21,Milano", text(form, R.id.where));
		form.findViewById(R.id.company_field_cointainer).performClick();
		choose(form.getString(R.string.title_favorites));
		answer(form, PreferitiSelectorAct.class, "Latteria San Marco", "PreferitiSelectorAct");
		assertFalse(rows(list(AmiciTest.picker)).contains("Studio Rossi"));
		assertNull(list(AmiciTest.picker).getAdapter().getView(0, null, null).findViewById(R.id.preferiti_off));
		assertEquals("Latteria San Marco", text(form, R.id.company));
		assertEquals("Via San Marco 24,Milano", text(form, R.id.where));
	}
}
