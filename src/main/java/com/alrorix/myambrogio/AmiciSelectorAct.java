/*
 * Uses the friend list as a picker: tapping a row returns that friend's id, as a string, and name
 * with an empty address to the caller, then closes.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.alrorix.myambrogio.bean.Friend;

public class AmiciSelectorAct extends AmiciAct implements OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Friend f = amici.get(position);
		Intent i = new Intent();
		i.putExtra("id", "" + f.getId());
		i.putExtra("name", f.getName());
		i.putExtra("address", "");
		setResult(RESULT_OK, i);
		finish();
	}
}
