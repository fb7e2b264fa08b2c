/*
 * Posts a notification with the buon_giorno sound and the settings_gm text that opens SplashAct,
 * then runs the carried callable.
 */
package com.alrorix.myambrogio.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.SplashAct;
import com.alrorix.myambrogio.core.PushManager;

public class GmAlarmReceiver extends BroadcastReceiver {

	private Callable callback;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		PushManager pm = new PushManager(context);
		pm.setSound(R.raw.buon_giorno);
		pm.setText(context.getString(R.string.settings_gm));
		pm.setIntent(new Intent(context, SplashAct.class));
        pm.launch();
		
		// For a GmThrower extra, this re-arms the alarm for the next day.
		callback = (Callable) intent.getExtras().getSerializable("callable");
		System.out.println("Ricevo");
		if (callback != null) {
			callback._do(context);
		}
	}

}
