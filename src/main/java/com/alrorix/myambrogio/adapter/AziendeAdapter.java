/*
 * Binds a list of Azienda entries to row views, reusing convertView when the list widget offers
 * one. Each row shows the name, a suggested label only for special entries, a distance only when
 * one is present, and, if the layout has them, a pair of favourite toggles. Tapping a toggle
 * stores the change through the Azienda itself and swaps which toggle is visible in place, without
 * rebinding the list. setItems replaces the backing list, and getCount and getView read whichever
 * list was set last.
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
import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.core.App;

import java.util.List;

public class AziendeAdapter extends BaseAdapter {
	private final Context context;
	private List<Azienda> list;
	private LayoutInflater inflater;
	private int layoutId;
	
	public AziendeAdapter(Context context, int layoutId, List<Azienda> list) {
		this.context = context;
		this.layoutId = layoutId;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only the reference is replaced; nothing here triggers a redraw, so the list widget keeps its
	 * old rows until the adapter is notified of the change.
	 */
	public void setItems(List<Azienda> items) {
		this.list = items;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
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
		// A reused row keeps every visibility and listener from the item it showed before, so each
		// branch below sets both states explicitly.
		View v = convertView;
		
		if (v == null) {
			v = (LinearLayout) inflater.inflate(layoutId, null, false);
		}
		final Azienda obj = list.get(position);
		
		TextView sugg = (TextView) v.findViewById(R.id.suggested);
		TextView distance = (TextView) v.findViewById(R.id.distance);
		final View off = v.findViewById(R.id.preferiti_off);
		final View on = v.findViewById(R.id.preferiti_on);
		
		if (obj.isSpecial()) {
			sugg.setVisibility(View.VISIBLE);
			sugg.setText(context.getResources().getString(R.string.suggested));
		} else
			sugg.setVisibility(View.GONE);
		
		// Null and the empty string both hide the distance view; any other text, such as "2 km",
		// is shown unchanged.
		if (obj.getDistance() != null && !obj.getDistance().equals("")) {
			distance.setText(obj.getDistance());
			App.visible(distance, true);
		} else
			App.visible(distance, false);
		
		// The favourite toggles are optional in the layout, but only preferiti_off is tested, so a
		// layout that has it must also have preferiti_on.
		if (off != null) {
			if (obj.isFavorite(context)) {
				off.setVisibility(View.GONE);
				on.setVisibility(View.VISIBLE);
			} else {
				off.setVisibility(View.VISIBLE);
				on.setVisibility(View.GONE);
			}
			// Each toggle carries its Azienda as a tag and the listeners read it back from the
			// clicked view, so a recycled row acts on the item it currently shows.
			off.setTag(obj);
			on.setTag(obj);
			
			off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Azienda azienda = (Azienda) v.getTag();
					// The favourite is stored through the Azienda with the context, then both
					// toggles are flipped at once so the row matches the new state.
					azienda.addFavorite(context);
					off.setVisibility(View.GONE);
					on.setVisibility(View.VISIBLE);
				}
			});
			
			on.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Azienda azienda = (Azienda) v.getTag();
					azienda.remFavorite(context);
					on.setVisibility(View.GONE);
					off.setVisibility(View.VISIBLE);
				}
			});
		}
		
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(obj.getName());
		
		return v;
	}
}
