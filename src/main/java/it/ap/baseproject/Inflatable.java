/*
 * Contract used by BaseInflater.draw: first and last flags, then the view, then the post-add hook.
 */
package it.ap.baseproject;

import android.view.LayoutInflater;
import android.view.View;

public interface Inflatable {
	public View getView(LayoutInflater inflater);
	public Inflatable setLast(boolean b);
	public Inflatable setFirst(boolean b);
	public void onPostAdd();
}
