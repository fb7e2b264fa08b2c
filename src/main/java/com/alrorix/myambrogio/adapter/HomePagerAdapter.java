package com.alrorix.myambrogio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.alrorix.myambrogio.HomeAct;
import com.alrorix.myambrogio.frag.CalendarFrag;
import com.alrorix.myambrogio.frag.HomeFrag;
import com.alrorix.myambrogio.frag.ListFrag;

import java.util.ArrayList;
import java.util.List;

/**
 * Three fixed pages: home, calendar, list.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> list;
	private HomeAct activity;
	
	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
		init();
	}

	public HomePagerAdapter(FragmentManager fm, HomeAct activity) {
		super(fm);
		// Must be assigned before init, which reads the pager from the activity.
		this.activity = activity;
		init();
	}

	private void init() {
		// Fragments are built once and held, so getItem returns the same instances each time.
		// Without an activity (the constructor given only the manager) they get no pager either.
		ViewPager pager = activity == null ? null : activity.getPager();
		list = new ArrayList<Fragment>();
		list.add(new HomeFrag().setPager(pager).setContext(activity));
		list.add(new CalendarFrag().setPager(pager).setContext(activity));
		list.add(new ListFrag().setPager(pager).setContext(activity));
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		// Must match the three fragments added in init.
		return 3;
	}
}
