/*
 * Lets the user pick items of one category for an event's list. The items are loaded from the
 * server and merged with the custom items from the local database. fullItems holds everything, and
 * items holds what is shown: either the full list or one filtered by the search text. refresh()
 * rebuilds the adapter from items. A tick on an item means the event has it as a ShoppingItem;
 * tapping toggles the tick and inserts or removes that row.
 */
package com.alrorix.myambrogio;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorix.myambrogio.adapter.ListaItemAdapter;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.ShoppingItem;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;

import org.jdom2.Document;

public class ListaItemAct extends CommonAct implements AdapterView.OnItemClickListener {
	protected ListView list;
	protected Event event;
	protected SearchList<Selectable> items;
	// Empty until the items arrive, so searching or adding before them (or without them) works.
	protected SearchList<Selectable> fullItems = new SearchList<Selectable>();
	protected Selectable category;
	protected EditText search;
	protected ImageView clear;
	protected TextView add;
	protected ListaItemAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ready();
	}
	
	/**
	 * Clearing the text also fires the watcher's filter, and then items is pointed back at the
	 * full list before the adapter is rebuilt.
	 */
	private void reset() {
		search.setText("");
		items = fullItems;
		clear.setVisibility(View.GONE);
		refresh();
	}

	public void ready() {
		setContentView(R.layout.lista_item);

		if (!hasExtra("event")) {
			finish();
			return;
		}

		event = (Event) getIntent().getExtras().getSerializable("event");
		category = (Selectable) getIntent().getExtras().getSerializable("category");
		
		search = ((EditText)findViewById(R.id.txt_search));
		clear = ((ImageView)findViewById(R.id.txt_clear));
		add = ((TextView)findViewById(R.id.txt_add));
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = search.getText().toString();
				if (!s.equals("")) {
					// The typed text is saved as a custom item of this category and added to the
					// full list; reset() then clears the search, so the new item shows among all
					// the others.
					fullItems.add(db.addCustomItem(s, category.getIdInt()));
					reset(); 
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0); 
				}
			}
		});
		
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset(); 
			}
		});
		
		
		search.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable txt) {
		    	String s = search.getText().toString();
		    	boolean empty = s.equals("");
		    	App.visible(clear, !empty);
		    	// Each keystroke filters the full list by "name" against the whole text, so
		    	// filters never stack on earlier ones.
		    	items = fullItems.filterLike("name", s);
		    	refresh();
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}   
		});
		

		setPageTitle(category.getName());

		App.addBack(getContentView(), getFinish(), this);

		App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
		App.overrideFontsBold(this, findViewById(R.id.footer));

		list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(this);
		// Async request by category id; the reply is delivered by name to _onLoadItems.
		new PostXmlTask(App.Config.URL_SUBCATEGORIES).addParam("ln", AndroidUtils.getLanguage()).addParam("category", category.getId() + "").setVerbose(App.DEBUG)
				.setAsync(true).setMask(new DialogMask(this, getString(R.string.loading))).execute(this, "_onLoadItems");
	}

	public void refresh() {
		adapter = new ListaItemAdapter(this, R.layout.row_lista_item, items);
		list.setAdapter(adapter);
	}


	public void _onLoadItems(Document doc) {
		// At first both fields point to the same list, so the custom items added next are also
		// shown.
		fullItems = items = (SearchList<Selectable>) ConfigHelper.getBeanArray(doc.getRootElement(), Selectable.class, this);
		fullItems.addAll(db.getCustomItems(category.getIdInt()));
		// the items already on the event's list show ticked
		SearchList<ShoppingItem> onList = db.getEventItems(event.getId());
		// An item is ticked when the event's saved list has a row whose itemId equals its id.
		for (Selectable s : fullItems)
			s.setExtraBoolean(onList.search("itemId", s.getIdInt()) != null);
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position refers to items, which may be the filtered list, the same one the adapter
		// shows.
		Selectable a = items.get(position);
		a.setExtraBoolean(!a.isExtraBoolean());
		adapter.notifyDataSetChanged();

		// A newly ticked item is stored unchecked (0) on the event's list; unticking removes it by
		// event and item id.
		if (a.isExtraBoolean()) {
			db.insertShoppingItem(new ShoppingItem().setChecked(0).setEventId(event.getId()).setItem(a.getName()).setItemId(a.getIdInt()));
		}
		else {
			db.removetShoppingItemByItemId(event.getId(), a.getIdInt());
		}
	}
}
