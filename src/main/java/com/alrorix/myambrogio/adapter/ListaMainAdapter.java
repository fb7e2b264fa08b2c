/*
 * Binds ShoppingItem entries to rows that show the item text and one of two check images, chosen
 * by the item's checked state. Rows are reused through convertView when the list widget offers
 * one. Both images get the item as their tag, so the item can be read back from either image.
 */
package com.alrorix.myambrogio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.bean.ShoppingItem;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

import java.util.List;

public class ListaMainAdapter extends BaseAdapter {
	private final Context context;
	private List<ShoppingItem> list;
	private LayoutInflater inflater;
	private int layoutId;
	private DbAdapter db;
	
	public ListaMainAdapter(Context context, int layoutId, List<ShoppingItem> list) {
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
		View v = convertView;
		// The item is fetched whatever the view's origin, and a reused row is then fully rebound
		// with this position's data.
		ShoppingItem obj = list.get(position);
		
		if (v == null) {
			v = (LinearLayout) inflater.inflate(layoutId, null, false);
		}
		
		TextView name = (TextView) v.findViewById(R.id.name);
		ImageView checked = (ImageView) v.findViewById(R.id.checked);
		ImageView unchecked = (ImageView) v.findViewById(R.id.unchecked);
		
		// The tags are reset on every bind, so a recycled row never points at the item it showed
		// before.
		checked.setTag(obj);
		unchecked.setTag(obj);
		
		name.setText(obj.getItem());
		
		// The two images are given opposite flags from isChecked, so they always get opposite
		// states; a checked item passes true for checked and false for unchecked.
		App.visible(checked, obj.isChecked());
		App.visible(unchecked, !obj.isChecked());
		
		return v;
	}
}
