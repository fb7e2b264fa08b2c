/*
 * Runs the Callable stored in the "callable" extra with this receiver's context, and skips it when
 * that extra is absent.
 */
package com.alrorix.myambrogio.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	private Callable callback;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		callback = (Callable) intent.getExtras().getSerializable("callable");
		System.out.println("Ricevo");
		if (callback != null) {
			callback._do(context);
		}
	}

}
