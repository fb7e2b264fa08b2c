/*
 * Builds the home grid of family icons, each with its name in capitals, an icon and an optional
 * counter badge. The families are loaded from App.getHomeFamilies when the adapter is made. Each
 * row briefly opens the database to count events for the current date, over all categories or for
 * a single one. The badge is shown only when the family id is positive and the count is above
 * zero.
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
import com.alrorix.myambrogio.bean.Family;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

import java.util.Date;
import java.util.List;

public class HomeAdapter extends BaseAdapter {
	private final Context context;
	private List<Family> list;
	private LayoutInflater inflater;
	
	public HomeAdapter(Context context) {
		this.context = context;
		// With a null context the inflater stays null, so getView needs an adapter built with a
		// non-null context.
		if (context != null)
			this.inflater = LayoutInflater.from(context);
		this.list = App.getHomeFamilies(context);
	}
	
	@Override
	public int getCount() {
		// The count is fixed at 12, so the family list must hold at least 12 entries for getView's
		// lookups to succeed, and entries past the twelfth are never shown.
		return 12;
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
		Family obj = list.get(position);
		View v = (LinearLayout) inflater.inflate(R.layout.row_home_icon, null, false);
		
		TextView name = (TextView) v.findViewById(R.id.txt);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView count = (TextView) v.findViewById(R.id.counter);
		View countLay = v.findViewById(R.id.layout_counter);
		
		// A DbAdapter is opened and closed inside each call, with the counts and badge styling
		// worked out in between; close runs after both branches.
		DbAdapter db = new DbAdapter(context);
		db.open();
		
		if (obj.getIdInt() > 0) {
			int num;
			
			// The ID_TUTTI family counts events of every category on a pill_1 badge, and any other
			// positive id counts only its own category on pill_2. For example, a count of 3 puts
			// "3" in the badge, while 0 hides it.
			if (obj.getIdInt() == App.ID_TUTTI) {
				num = db.getEvents(new Date()).size();
				countLay.setBackgroundResource(R.drawable.pill_1);
			} else {
				num = db.getEventsCategory(new Date(), obj.getIdInt()).size();
				countLay.setBackgroundResource(R.drawable.pill_2);
			}
			
			if (num > 0) {
				count.setText(num + "");
				countLay.setVisibility(View.VISIBLE);
			} else
				countLay.setVisibility(View.GONE);
		} else
			countLay.setVisibility(View.GONE);
		db.close();
		
		name.setText(obj.getName().toUpperCase());
		img.setImageResource(obj.getIcon());
		
		// Fonts are overridden after the texts are set, across the whole inflated row.
		App.overrideFonts(context, v);
		
		return v;
	}
}
