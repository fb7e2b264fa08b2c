/*
 * Backs list views with Selectable items, letting ArrayAdapter inflate and recycle the rows.
 */
package it.ap.baseproject.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.ap.baseproject.R;
import it.ap.baseproject.beans.Selectable;

import java.util.List;

/**
 * One row per Selectable, inflated from layout, showing getText() in the TextView with id text.
 */
public class SelectableAdapter extends ArrayAdapter<Selectable> {

	public SelectableAdapter(Context context, int layout, List<Selectable> list) {
		// R.id.text tells ArrayAdapter which TextView to fill with toString(); getView then
		// overwrites that text with getText().
		super(context, layout, R.id.text, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		((TextView) v.findViewById(R.id.text)).setText(getItem(position).getText());
		return v;
	}
}
