/*
 * Shows a list of Selectable entries, with one freshly inflated row per position holding the
 * entry's name in the name text view. The rows carry no selection state and no listeners. The list
 * is read as given at construction, and each position also serves as the item id.
 */
package com.alrorix.myambrogio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.core.DbAdapter;

import it.ap.baseproject.beans.Selectable;

import java.util.List;

public class ListaCategoryAdapter extends BaseAdapter {
	private final Context context;
	private List<Selectable> list;
	private LayoutInflater inflater;
	private int layoutId;
	private DbAdapter db;
	
	/**
	 * The layout's root must be a LinearLayout containing a TextView with id name, as getView
	 * casts the root and sets the text without checks.
	 */
	public ListaCategoryAdapter(Context context, int layoutId, List<Selectable> list) {
		this.context = context;
		this.layoutId = layoutId;
		this.list = list;
		inflater = LayoutInflater.from(context);
		db = new DbAdapter(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object getItem(int position) {
        return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
        return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Selectable obj = list.get(position);
		View v = (LinearLayout) inflater.inflate(layoutId, null, false);
		
		TextView name = (TextView) v.findViewById(R.id.name); 
		name.setText(obj.getName());
		
		return v;
	}
}
