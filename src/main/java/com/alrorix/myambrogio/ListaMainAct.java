/*
 * Shows the shopping or travel list of one event from the local database, with a count of its
 * entries. Tapping an entry toggles its checked state and saves it. The context menu deletes an
 * entry, and _doAdd opens the category picker. refresh() queries the database again each time,
 * including on resume, so items picked in ListaItemAct appear on return.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorix.myambrogio.adapter.ListaMainAdapter;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.ShoppingItem;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;

public class ListaMainAct extends CommonAct implements AdapterView.OnItemClickListener {
	protected ListView list;
	protected Event event;
	protected SearchList<ShoppingItem> items;
	protected TextView num;
	protected TextView subtitle;
	protected ListaMainAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ready();
	}

	@Override
	public void deleteItem(int index) {
		db.deleteShoppingItem(items.get(index).getId());
		refresh();
	}

	public void ready() {
		setContentView(R.layout.lista);

		num = (TextView) findViewById(R.id.num);
		subtitle = (TextView) findViewById(R.id.subtitle);
		if (!hasExtra("event")) {
			finish();
			return;
		}

		event = (Event) getIntent().getExtras().getSerializable("event");

		// Title and subtitle follow the macrocategory; any other id keeps the layout's defaults.
		if (event.getMacrocategoriaId() == App.ID_SPESA) {
			setPageTitle(getString(R.string.title_lista_spesa));
			subtitle.setText(R.string.num_items_lista);
		}
		else if (event.getMacrocategoriaId() == App.ID_VIAGGI) {
			setPageTitle(getString(R.string.title_lista_viaggi));
			subtitle.setText(R.string.num_items_viaggi);
		}

		App.addBack(getContentView(), getFinish(), this);

		App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
		App.overrideFontsBold(this, findViewById(R.id.footer));

		list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(this);
		bindListContextMenu(list);

		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * getEventItems() also stores the list in items, which the count below and the click and
	 * delete handlers read.
	 */
	public void refresh() {
		adapter = new ListaMainAdapter(this, R.layout.row_lista_main, getEventItems());
		list.setAdapter(adapter);
		num.setText(items.size() + "");
	}

	public void _doAdd(View v) {
		Intent i = new Intent(this, ListaCategoryAct.class);
		i.putExtra("event", event);
		startActivity(i);
	}

	protected SearchList<ShoppingItem> getEventItems() {
		items = db.getEventItems(event.getId());
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShoppingItem item = items.get(position);
		// Flips checked between 0 and 1 and saves it; the adapter holds the same objects, so
		// notifying it is enough to redraw.
		item.setChecked(item.isChecked() ? 0 : 1);
		db.updateShoppingItem(item);
		adapter.notifyDataSetChanged();
	}
}
