/*
 * Inflatable built from one layout resource, inflated once in the constructor with no parent.
 * Callers fill it by view-id name through setParam and attach click listeners, each returning this
 * for chaining. getView then hands the same prebuilt view to BaseInflater, ignoring the inflater
 * it receives. The first and last flags and onPostAdd are accepted but have no effect here.
 */
package it.ap.baseproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.ap.baseproject.media.ImageLoader;
import it.ap.baseproject.utils.NumberUtils;

public class BaseInflaterTransaction implements Inflatable {

	protected View view;
	protected Context context;
	protected LayoutInflater inflater;
	protected int convertViewR;

	public BaseInflaterTransaction setOnClickListener(View view,
			View.OnClickListener listener) {
		view.setOnClickListener(listener);
		return this;
	}

	public BaseInflaterTransaction setOnClickListener(final View.OnClickListener listener) {
		setOnClickListener(this.view, listener);
		return this;
	}

	public BaseInflaterTransaction(int convertView, LayoutInflater inflater) {
		this.inflater = inflater;
		this.convertViewR = convertView;
		this.context = this.inflater.getContext();
		view = inflater.inflate(convertView, null);
	}

	public BaseInflaterTransaction setParam(String string, Object value) {
		// Looks the id up by name in the app's package at run time; an unknown name returns 0 and
		// the call does nothing. For a TextView the value must be a String.
		int id = context.getResources().getIdentifier(string, "id",
				context.getPackageName());
		if (id != 0) {

			View v = view.findViewById(id);

			// numero: risorsa drawable, altrimenti url dell'immagine
			if (v instanceof TextView)
				((TextView) v).setText((String) value);
			else if (v instanceof ImageView) {
				if (NumberUtils.isNumber(value))
					((ImageView) v).setImageResource(NumberUtils.toInt(value));
				else {
					ImageLoader loader = new ImageLoader(context);
					loader.DisplayImage((String) value, ((ImageView) v));
				}
			}
		}
		return this;
	}

	public void close() {

	}

	@Override
	public View getView(LayoutInflater inflater) {
		return view;
	}

	@Override
	public Inflatable setLast(boolean b) {
		return this;
	}

	public Inflatable setFirst(boolean b) {
		return this;
	}

	@Override
	public void onPostAdd() {
	}

}
