/*
 * Lists the categories of an event's macrocategory, fetched from the server by macrocategory id.
 * Tapping a category opens ListaItemAct with both the category and the event. The list is bound
 * only when the async reply arrives in _onLoadCategories.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrorix.myambrogio.adapter.ListaCategoryAdapter;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;

import org.jdom2.Document;

public class ListaCategoryAct extends CommonAct implements AdapterView.OnItemClickListener {
	protected ListView list;
	protected Event event;
	protected SearchList<Selectable> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ready();
	}

	public void ready() {
		setContentView(R.layout.lista_category);

		// The screen cannot work without an event, so it closes before any view is looked up.
		if (!hasExtra("event")) {
			finish();
			return;
		}

		event = (Event) getIntent().getExtras().getSerializable("event");

		setPageTitle(event.getMacrocategoria());

		App.addBack(getContentView(), getFinish(), this);

		App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
		App.overrideFontsBold(this, findViewById(R.id.footer));

		list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(this);
		// Async request with the language and the macrocategory id as "family"; the reply is
		// delivered by name to _onLoadCategories.
		new PostXmlTask(App.Config.URL_CATEGORIES).addParam("ln", AndroidUtils.getLanguage()).addParam("family", event.getMacrocategoriaId() + "")
				.setVerbose(App.DEBUG).setAsync(true).setMask(new DialogMask(this, getString(R.string.loading))).execute(this, "_onLoadCategories");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes items, the same list handed to the adapter, so it is valid only after
		// the categories have loaded.
		Selectable a = items.get(position);
		Intent i = new Intent(this, ListaItemAct.class);
		i.putExtra("category", a);
		i.putExtra("event", event);
		startActivity(i);
	}

	/**
	 * Turns the root element of the reply into a list of Selectable and binds it to the list view.
	 */
	public void _onLoadCategories(Document doc) {
		items = (SearchList<Selectable>) ConfigHelper.getBeanArray(doc.getRootElement(), Selectable.class, this);
		list.setAdapter(new ListaCategoryAdapter(this, R.layout.row_lista_category, items));
	}
}
