/*
 * Lists favourite Azienda items together with those saved in the local database, and filters them
 * by keyword, family and category. refresh rebuilds items from the favourites file plus
 * db.getAziende() and sets a new adapter. It runs from ready and again on every resume, so changes
 * made on other screens appear when the user returns. Tapping a row opens the item's detail
 * screen; pro users also get an icon to add a new item, and the map icon shows the current items.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrorix.myambrogio.adapter.AziendeAdapter;
import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.utils.AndroidUtils;

public class PreferitiAct extends AziendeAct implements AdapterView.OnItemClickListener {

  /**
   * Row layout used by refresh; a subclass swaps it in an instance initializer.
   */
  protected int convertView = R.layout.row_azienda;
  protected int contentLayout = R.layout.preferiti;

  @Override
  public void _doSearch(View v) {
    String cat = getStringValue(R.id.category_field_cointainer);
    String fam = getStringValue(R.id.macrocategory_field_container);
    String key = getStringValue(R.id.keyword);

    // Starts from the full list. Each non-empty field narrows it: name by like-match,
    // macrocategoriaId and categoriaId by exact match.
    SearchList<Azienda> newList = items;

    if (!key.equals(""))
      newList = newList.filterLike("name", key);
    if (!fam.equals(""))
      newList = newList.filterEqual("macrocategoriaId", fam);
    if (!cat.equals(""))
      newList = newList.filterEqual("categoriaId", cat);

    list.setAdapter(new AziendeAdapter(this, R.layout.row_azienda, newList));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Azienda a = (Azienda) parent.getItemAtPosition(position);

    Intent i = new Intent(this, AziendaAct.class);
    i.putExtra("item", a);
    startActivity(i);
  }

  @Override
  protected void onResume() {
    super.onResume();
    refresh();
  }

  @Override
  public void ready() {
    setContentView(contentLayout);
    setPageTitle(getString(R.string.title_favorites));
    App.addHome(getContentView(), this);

    if (App.isPro(this))
      App.addIcon(findViewById(R.id.icons_dx), R.drawable.icon_preferiti_add, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent(PreferitiAct.this, NuovaAziendaAct.class);
          startActivity(i);
        }
      }, this);

    // Mappa
    App.addIcon(findViewById(R.id.icons_dx), R.drawable.icon_mappa, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAziendeMap(items);
      }
    }, this);

    // Body font
    App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
    App.overrideFontsBold(this, findViewById(R.id.footer));

    list = (ListView) findViewById(R.id.listView1);
    list.setOnItemClickListener(this);

    refresh();
  }

  /**
   * A missing favourites file yields an empty list, and the database items are appended after the
   * favourites.
   */
  protected void refresh() {
    items = (SearchList<Azienda>) AndroidUtils.loadObject(this, App.FILE_FAVORITES, new SearchList<Azienda>());
    items.addAll(db.getAziende());

    list.setAdapter(new AziendeAdapter(this, convertView, items));
  }

  /**
   * Opens the suggested list and closes this screen, so pressing back there does not return here.
   */
  public void _openSuggested(View v) {
    startActivity(new Intent(this, AziendeAct.class));
    finish();
  }

}
