/*
 * Supplies a list widget with one row per Friend, in the order of the list given at construction.
 * Each row is inflated from the supplied layout and shows only the friend's name in its name text
 * view, and each position also serves as the item id.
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
import com.alrorix.myambrogio.bean.Friend;
import com.alrorix.myambrogio.core.DbAdapter;

import java.util.List;

public class AmiciAdapter extends BaseAdapter {
	private final Context context;
	private List<Friend> list;
	private LayoutInflater inflater;
	private int layoutId;
	private DbAdapter db;
	
	/**
	 * The layout given must have a LinearLayout root holding a TextView with id name, since
	 * getView casts the root and sets that text without any null check.
	 */
	public AmiciAdapter(Context context, int layoutId, List<Friend> list) {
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
		// A new row is inflated on every call instead of reusing convertView, so no text or state
		// carries over from another friend.
		Friend obj = list.get(position);
		View v = (LinearLayout) inflater.inflate(layoutId, null, false);
		
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(obj.getName());
		
		return v;
	}
}
