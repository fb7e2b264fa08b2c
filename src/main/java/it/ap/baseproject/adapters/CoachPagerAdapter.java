/*
 * Builds one CoachFragment per resource id when the adapter is constructed and hands them to a
 * view pager by position. The fragment list is filled once in init(), so getItem and getCount only
 * read it; the FragmentManager-only constructor leaves resources null, giving zero pages.
 */
package it.ap.baseproject.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import it.ap.baseproject.CoachFragment;
import it.ap.baseproject.CoachMarkerAct;

import java.util.ArrayList;
import java.util.List;

public class CoachPagerAdapter extends FragmentStatePagerAdapter {

	@SuppressWarnings("rawtypes")
	private List<Fragment> list;
	private CoachMarkerAct c;
	private int[] resources;
	
	
	public CoachPagerAdapter(FragmentManager fm) {
		super(fm);
		init();
	}
	
	public CoachPagerAdapter(FragmentManager fm,CoachMarkerAct c,int[] resources) {
		super(fm);
		this.c=c;
		this.resources=resources;
		init();
	}
	
	/**
	 * Must run after resources and c are assigned, because each fragment takes both; with null
	 * resources the list is left empty.
	 */
	private void init() {
		list=new ArrayList<Fragment>();
		if (resources==null)
			return;
		/* CoachFragment in base ai CoachMarker passati */
		for (int i : resources) {
			CoachFragment cf=new CoachFragment().setResource(i).setContext(c);
			list.add(cf);
		}
	}
		
	@SuppressWarnings("rawtypes")
	@Override
	public Fragment getItem(int position) {
		// Returns the prebuilt instance, so every request for a position yields the same fragment
		// object.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

}
