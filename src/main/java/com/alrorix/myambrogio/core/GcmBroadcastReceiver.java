/*
 * Turns an incoming push broadcast into a notification that shows the "message" extra and opens
 * SplashAct.
 */
package com.alrorix.myambrogio.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alrorix.myambrogio.SplashAct;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PushManager pm = new PushManager(context);
		Bundle extras = intent.getExtras();
		// The sound name is resolved as a raw resource; an unknown name resolves to 0, which
		// PushManager turns into the default tone.
		if (extras.containsKey("sound")) {
			String sound = extras.getString("sound");
			pm.setSound(context.getResources().getIdentifier(sound, "raw", context.getPackageName()));
		}
		pm.setIntent(new Intent(context, SplashAct.class));
		pm.setText(extras.getString("message"));
		pm.launch();
		setResultCode(Activity.RESULT_OK);
	}
}
