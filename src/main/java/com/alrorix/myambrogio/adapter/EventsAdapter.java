/*
 * Lists Event entries in the given order and shows a date header only on the first event of each
 * day. The header test compares each event with the one just before it, so the list must already
 * be sorted by date for every day to get a single header. Each row also shows the event name, when
 * the layout has a name view, and either its time or an all-day label.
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
import com.alrorix.myambrogio.bean.Event;

import java.util.List;

public class EventsAdapter extends BaseAdapter {
	private final Context context;
	private List<Event> list;
	private LayoutInflater inflater;
	private int layoutId;
	
	public EventsAdapter(Context context, int layoutId, List<Event> list) {
		this.context = context;
		this.layoutId = layoutId;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		Event obj = list.get(position);
		// A fresh row is inflated for each position, so the header visibility set below never
		// carries over from another event.
		View v = (LinearLayout) inflater.inflate(layoutId, null, false);
		
		View dateCont = v.findViewById(R.id.layout_date);
		
		TextView name = (TextView) v.findViewById(R.id.name);
		// The view with id end holds the time text, not the date.
		TextView time = (TextView) v.findViewById(R.id.end);
		TextView date = (TextView) v.findViewById(R.id.date);
		
		// controllo se ho già inserito un giorno lo stesso
		if (position == 0 || !obj.isSameDay((Event) getItem(position-1)))
			dateCont.setVisibility(View.VISIBLE);
		else
			dateCont.setVisibility(View.GONE);
		
		// The short date is set even on rows whose header is hidden, so a header that is shown
		// always holds its own event's date.
		date.setText(obj.getFormattedDateShort());
		
		if (name != null) name.setText(obj.getName());
		// Only a duration of exactly 1440 shows the all-day string; any other value, larger ones
		// included, falls back to the formatted time.
		if (obj.getDurata() == 1440)
			time.setText(context.getString(R.string.duration_allday));
		else
			time.setText(obj.getFormattedTime());
		
		return v;
	}
}
