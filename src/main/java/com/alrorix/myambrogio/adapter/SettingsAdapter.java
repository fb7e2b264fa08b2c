/*
 * Styles the settings list rows. getView lets SelectableAdapter inflate or reuse the row and set
 * its text, then applies App's regular font to every TextView in it.
 */
package com.alrorix.myambrogio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.adapters.SelectableAdapter;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;

/**
 * Rows of the settings list: each shows its option's text, in the app's font.
 */
public class SettingsAdapter extends SelectableAdapter {

	public SettingsAdapter(Context context, int layoutId, SearchList<Selectable> list) {
		super(context, layoutId, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		App.overrideFonts(getContext(), v);
		return v;
	}
}
