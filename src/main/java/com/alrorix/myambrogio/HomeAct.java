/*
 * Home screen: a ViewPager filled by HomePagerAdapter, with a circle page indicator. Closing from
 * any page other than the first returns to the first page instead. On resume, users who are not
 * logged in are sent to WelcomeAct.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alrorix.myambrogio.adapter.HomePagerAdapter;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbHelper;

import it.ap.baseproject.viewpagerindicator.CirclePageIndicator;
import it.ap.baseproject.viewpagerindicator.PageIndicator;

import java.util.List;

public class HomeAct extends CommonAct {
	protected HomePagerAdapter adapter;
	protected ViewPager pager;
	protected PageIndicator indicator;

	@Override
	public String getShareMessage() {
		return "#MyAmbrogio ti consiglia";
	}

	/**
	 * Reads the events before copyDatabase replaces the database, then re-inserts only those with
	 * parent id 0. Child events are not re-inserted. Any failure is only printed.
	 */
	public void _copyDb(View v) {
		List<Event> l = db.getEvents();
		try {
			new DbHelper(this).copyDatabase();
			for (Event e : l) {
				if (e.getParentId() == 0)
					db.insertEvent(e);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redirects only when the login check is on and App reports no logged-in user.
		if (checkLoginOnResume() && !App.isLogged(this))
			startActivity(new Intent(this, WelcomeAct.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		setPageTitle(getString(R.string.app_name));

		App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
		App.overrideFontsBold(this, findViewById(R.id.footer));

		adapter = new HomePagerAdapter(getSupportFragmentManager(), this);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	@Override
	public void finish() {
		// Back or finish on a later page returns to page 0; only from page 0 does the activity
		// actually close.
		if (pager.getCurrentItem() == 0) {
			super.finish();
		}
		else
			pager.setCurrentItem(0);
	}

	public ViewPager getPager() {
		return pager;
	}

	public HomePagerAdapter getAdapter() {
		return adapter;
	}
}
