package com.alrorix.myambrogio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;

/**
 * Rows of the settings list: each shows its option's text in the TextView with id text.
 */
public class SettingsAdapter extends ArrayAdapter<Selectable> {
	private final Context context;
	private final int layoutId;

	public SettingsAdapter(Context context, int layoutId, SearchList<Selectable> list) {
		super(context, layoutId, list);
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
		((TextView) v.findViewById(R.id.text)).setText(getItem(position).getText());
		App.overrideFonts(context, v);
		return v;
	}
}
