/*
 * Shows Selectable entries with their name and a check image whose visibility follows the entry's
 * extra boolean flag. A new row is inflated for each position from the given layout, so no
 * visibility state carries over between entries, and positions serve as item ids.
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
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

import it.ap.baseproject.beans.Selectable;

import java.util.List;

public class ListaItemAdapter extends BaseAdapter {
	private final Context context;
	private List<Selectable> list;
	private LayoutInflater inflater;
	private int layoutId;
	private DbAdapter db;
	
	/**
	 * The layout must have a LinearLayout root holding a TextView with id name and an ImageView
	 * with id check, since getView uses all three without null checks.
	 */
	public ListaItemAdapter(Context context, int layoutId, List<Selectable> list) {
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
		ImageView check = (ImageView) v.findViewById(R.id.check);
		
		name.setText(obj.getName());
		// The flag is passed straight to App.visible, so the check image follows isExtraBoolean
		// each time the row is bound; for example, a false flag passes false for the check.
		App.visible(check, obj.isExtraBoolean());
		
		return v;
	}
}
