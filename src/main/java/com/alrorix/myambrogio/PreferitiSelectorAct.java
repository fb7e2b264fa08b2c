/*
 * Lets the user pick one favourite Azienda and returns its id, name and address to the calling
 * activity. It reuses the favourites screen, but with a back button, its own layouts, and a list
 * built from the favourites file alone.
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

public class PreferitiSelectorAct extends PreferitiAct implements AdapterView.OnItemClickListener {

  { convertView = R.layout.row_azienda_selector; }
  /**
   * Redeclares contentLayout, hiding the parent's field; ready in this class reads this one.
   */
  protected int contentLayout = R.layout.aziende_selector;

  @Override
  public void ready() {
    setContentView(contentLayout);
    setPageTitle(getString(R.string.title_favorites));
    App.addBack(getContentView(), new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    }, this);

    // body font
    App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
    App.overrideFontsBold(this, findViewById(R.id.footer));

    list = (ListView) findViewById(R.id.listView1);
    refresh();
    list.setOnItemClickListener(this);
  }

  /**
   * Unlike the parent, this refresh does not add items from the local database.
   */
  @Override
  protected void refresh() {
    items = (SearchList<Azienda>) AndroidUtils.loadObject(this, App.FILE_FAVORITES,
        new SearchList<Azienda>());
    list.setAdapter(new AziendeAdapter(this, convertView, items));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Azienda a = (Azienda) parent.getItemAtPosition(position);
    // The city, when not null, is appended after a comma, so address "A" with city "B" becomes
    // "A,B".
    String add = a.getAddress();
    if (a.getCity() != null)
      add += "," + a.getCity();
    
    Intent i = new Intent();
    i.putExtra("id", a.getId());
    i.putExtra("name", a.getName());
    i.putExtra("address", add);
    
    // finish() right after setResult hands the extras back to the caller with RESULT_OK.
    setResult(RESULT_OK, i);

    finish();
  }
}
