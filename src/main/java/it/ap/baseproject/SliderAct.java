/*
 * Slider activity whose menu fragment subclasses can replace. createIntent adds CLEAR_TOP so that
 * the activities above an existing instance in the task are closed.
 */
package it.ap.baseproject;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;

/**
 * Classe slider 
 * 
 */
public class SliderAct extends BaseAct {

	protected ListFragment mFrag;

	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, SliderAct.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	public ListFragment getMenuFragment() {
		return new SampleListFragment();
	}

}
