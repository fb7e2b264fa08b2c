/*
 * Collects Inflatable children in order and, on draw(), adds each one's view to the parent group.
 * Each child is told whether it is first or last before its view is requested, and onPostAdd runs
 * after it is attached.
 */
package it.ap.baseproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import it.ap.baseproject.beans.SearchList;

public class BaseInflater {

	protected ViewGroup mParent;
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected SearchList<Inflatable> mChildren;

	public BaseInflater(Context c, ViewGroup parent) {
		mContext = c;
		mChildren = new SearchList<Inflatable>();
		mInflater = LayoutInflater.from(c);
		mParent = parent;
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	public BaseInflater add(Inflatable f) {
		mChildren.add(f);
		return this;
	}

	public void draw() {
		int i=0;
		for (Inflatable f : mChildren) {
			i++;
			// With three children, only the first gets setFirst(true) and only the third gets
			// setLast(true); a single child gets both.
			f.setLast(i == mChildren.size());
			f.setFirst(i == 1);
			mParent.addView(f.getView(mInflater));
			f.onPostAdd();
		}
	}

}
