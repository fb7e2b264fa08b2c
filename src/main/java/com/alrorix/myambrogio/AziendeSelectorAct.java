/*
 * Lists companies and hands the one the user taps back to the activity that started this screen.
 * ready builds the screen and runs a search with no query; onLoadMore turns the response into the
 * inherited items list and its adapter; onItemClick puts the tapped company's id, name and address
 * into the result and finishes.
 */
package com.alrorix.myambrogio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrorix.myambrogio.adapter.AziendeAdapter;
import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.config.ConfigHelper;

import org.jdom2.Document;

public class AziendeSelectorAct extends AziendeAct implements AdapterView.OnItemClickListener{

  @Override
  public void ready(){
    setContentView(R.layout.aziende_selector);
    setPageTitle(getString(R.string.title_suggests));
    App.addHome(getContentView(), this);
    App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
    App.overrideFontsBold(this, findViewById(R.id.footer));
    list = (ListView) findViewById(R.id.listView1);    
    list.setOnItemClickListener(this);
    _doSearch(null);
	}
  
  @Override
  public void onLoadMore(Document doc) {
    // Each load replaces items outright, so later taps index into the newest response.
    items = (SearchList<Azienda>) ConfigHelper.getBeanArray(doc.getRootElement(),Azienda.class, this);  
    list.setAdapter(new AziendeAdapter(this, R.layout.row_azienda_selector, items));
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Azienda a = items.get(position);
    String add = a.getAddress();
    // The city is appended after a comma, so "Via Roma 1" and "Milano" give "Via Roma 1,Milano"; a
    // null city sends the address alone.
    if (a.getCity()!=null)
      add+=","+ a.getCity();
    Intent i = new Intent();
    i.putExtra("id", a.getId());
    i.putExtra("name", a.getName());
    i.putExtra("address", add);
    setResult(Activity.RESULT_OK, i);
    finish();
  }
	
}
