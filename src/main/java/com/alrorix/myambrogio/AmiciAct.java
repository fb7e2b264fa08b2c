/*
 * Shows the saved friends from the database as a list that can be searched by name, deleted from,
 * added to from a contact picker, and tapped to open a friend's details. fullItems holds every
 * loaded friend, while amici holds what the list shows: either the same list object or the result
 * of filtering fullItems. Each change to amici is followed by refresh, which rebuilds the adapter,
 * and list positions are always read from amici.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorix.myambrogio.adapter.AmiciAdapter;
import com.alrorix.myambrogio.bean.Friend;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;

public class AmiciAct extends CommonAct implements OnItemClickListener {
	/**
	 * Request code handed to startActivityForResult for the contact picker; onActivityResult acts
	 * only on this code.
	 */
	protected static final int CONTACT_PICKER_RESULT = 1;
	/**
	 * amici is bound to the adapter, so row positions index it; fullItems keeps every loaded
	 * friend and is the source for each filter.
	 */
	protected SearchList<Friend> amici, fullItems;
	protected ListView list;
	protected EditText search;
	protected TextView add;
	protected ImageView clear;

	/**
	 * setText("") fires the text watcher, which filters with an empty string. The assignment after
	 * it then puts back the very same fullItems object, so the reference check in onActivityResult
	 * sees no filter.
	 */
	private void reset() {
		search.setText("");
		amici = fullItems;
		clear.setVisibility(View.GONE);
		refresh();
	}

	@Override
	public void deleteItem(int index) {
		// The index refers to amici, the list the adapter shows, so the id is read from that list
		// before the row is removed from it and from the full list.
		db.deleteFriend(amici.get(index).getId());
		fullItems.remove(amici.remove(index));
		refresh();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amici);
        list = (ListView)findViewById(R.id.listView1);
        list.setOnItemClickListener(this);
        bindListContextMenu(list);

        search = (EditText)findViewById(R.id.txt_search);
        clear = (ImageView)findViewById(R.id.txt_clear);
        add = (TextView)findViewById(R.id.txt_add);

        clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});
        search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable txt) {
                String s = search.getText().toString();
                boolean empty = s.equals("");
                App.visible(clear, !empty);

            	amici = fullItems.filterLike("name", s);
                refresh();
			}
		});
		setPageTitle(getString(R.string.title_friends));
		App.addBack(getContentView(), getFinish(), this);
		// The plus icon opens the contact picker and waits for its result, which is handled in
		// onActivityResult.
		App.addPlus(getContentView(), new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AmiciAct.this, RubricaSelectorAct.class);
				startActivityForResult(i, CONTACT_PICKER_RESULT);
			}
		}, this);

		// Both fields start as the same object, meaning no filter. This has to run before the
		// refresh below, because refresh reads amici.
		fullItems = amici = db.getFriends();
        App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
        App.overrideFontsBold(this, findViewById(R.id.footer));

        refresh();
	}
	/**
	 * A new adapter over amici is created each time, so refresh picks up the new list after amici
	 * is reassigned.
	 */
	private void refresh() {
		list.setAdapter(new AmiciAdapter(this, R.layout.row_amici, amici));
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case CONTACT_PICKER_RESULT:
			if (resultCode == RESULT_OK) {
				// The picker returns the contact as three string extras. A cancelled pick skips
				// this branch.
				String name = data.getExtras().getString("name");
				String email = data.getExtras().getString("email");
				String phone = data.getExtras().getString("phone");

				Friend f = new Friend().setName(name).setEmail(email).setPhone(phone);
				// The friend goes into the full list and into the database; a filtered list is
				// filtered again, and the view is rebuilt afterwards.
				fullItems.add(f);
				db.insertFriend(f);
				if (amici != fullItems)
					amici = fullItems.filterLike("name", search.getText().toString());
				refresh();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, AmicoAct.class);
		// The position indexes amici, so the detail screen gets the friend on the tapped row even
		// while a filter is active.
		i.putExtra("item", amici.get(position));
		startActivity(i);
	}
}
