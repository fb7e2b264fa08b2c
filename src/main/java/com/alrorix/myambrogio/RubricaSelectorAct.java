/*
 * Lists the device's contacts and returns the one tapped as an activity result. onCreate reads
 * every contact's id and display name into contacts, sorted by name, and binds that list to the
 * ListView. A tap runs three lookups through first, for phone, email and postal address, and puts
 * the results into the result intent. A row's position in the list is its index in contacts, and
 * onItemClick relies on that.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.adapters.SelectableAdapter;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;

/**
 * Picker over the phone book's contacts. A tap sends the chosen contact back to the caller as
 * "id", "name", "phone", "email" and "address" extras (the first of each kind, "" when it has
 * none) and closes the screen.
 */
public class RubricaSelectorAct extends CommonAct implements AdapterView.OnItemClickListener {
	/**
	 * Shared with the adapter, so a row's position indexes this list directly.
	 */
	protected SearchList<Selectable> contacts = new SearchList<Selectable>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_rubrica);
		setPageTitle(getString(R.string.title_contacts));
		App.addBack(getContentView(), getFinish(), this);

		// The projection order fixes the column indexes: 0 is the id and 1 the display name.
		// Sorting by DISPLAY_NAME gives the alphabetical order shown.
		Cursor c = getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, Contacts.DISPLAY_NAME);
		while (c.moveToNext()) {
			contacts.add(new Selectable().setId(c.getString(0)).setName(c.getString(1)));
		}
		c.close();

		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(new SelectableAdapter(this, R.layout.row_selectable, contacts));
		list.setOnItemClickListener(this);
		App.overrideFonts(this, getContentView());
	}

	// First value of column among the contact's rows of uri.
	private String first(Uri uri, String column, String contactId) {
		String s = null;
		Cursor c = getContentResolver().query(uri, new String[] { column },
				ContactsContract.Data.CONTACT_ID + " = ?", new String[] { contactId }, null);
		// With no data row for the contact, moveToFirst fails and s stays null, which the return
		// turns into "". The query has no sort order, so when there are several rows the provider
		// decides which one is first.
		if (c.moveToFirst()) {
			s = c.getString(0);
		}
		c.close();
		return s == null ? "" : s;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Selectable s = contacts.get(position);
		Intent i = new Intent();
		i.putExtra("id", s.getId());
		i.putExtra("name", s.getName());
		i.putExtra("phone", first(Phone.CONTENT_URI, Phone.NUMBER, s.getId()));
		i.putExtra("email", first(Email.CONTENT_URI, Email.ADDRESS, s.getId()));
		i.putExtra("address", first(StructuredPostal.CONTENT_URI, StructuredPostal.FORMATTED_ADDRESS, s.getId()));
		// setResult comes before finish so the extras reach the caller's onActivityResult.
		setResult(RESULT_OK, i);
		finish();
	}
}
