/*
 * Shows the settings entries from App.getSettings as a list and, when one is tapped, starts the
 * activity class that the entry carries.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrorix.myambrogio.adapter.SettingsAdapter;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;

public class SettingsAct extends CommonAct implements AdapterView.OnItemClickListener {

  /**
   * List
   */
  protected SearchList<Selectable> options;
  protected ListView list;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.settings);
    list = (ListView) findViewById(R.id.listView1);
    list.setOnItemClickListener(this);
    setPageTitle(getString(R.string.title_settings));
    App.addBack(getContentView(), getFinish(), this);
    // Loaded once in onCreate; refresh only rebuilds the adapter from this same list.
    options = App.getSettings(this);
    App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
    App.overrideFontsBold(this, findViewById(R.id.footer));

    refresh();
  }

  private void refresh() {
    list.setAdapter(new SettingsAdapter(this, R.layout.row_settings, options));
  }

  /**
   * The adapter is built from options, so a row position indexes options directly.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Selectable s = options.get(position);
    Intent i = new Intent(this, s.getExtraClass());
    startActivity(i);
  }

}
