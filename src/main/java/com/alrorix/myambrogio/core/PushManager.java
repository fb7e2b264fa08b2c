package com.alrorix.myambrogio.core;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.alrorix.myambrogio.R;

import it.ap.baseproject.core.BasePushManager;

/**
 * Notifications carry the app icon and a fixed title. Their sound depends on the do-not-disturb
 * and voice settings.
 */
public class PushManager extends BasePushManager {
	
	public PushManager(Context c) {
		super(c);
		mBuilder = new NotificationCompat.Builder(c)
				.setSmallIcon(R.drawable.icon);
		mBuilder.setContentTitle("MyAmbrogio");
	}

	@Override
	public BasePushManager setSound(int res) {
		// With do-not-disturb on, no sound is set. A res of 0 or less (no such resource), or voice
		// turned off, falls back to the default notification tone.
		if (!App.isDoNotDisturb(mContext)) {
			if (res > 0 && App.isVoiceEnabled(mContext)) {
				mBuilder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + res));
			} 
			else {
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				
			}
		}
		return this;
	}

	@Override
	protected String getRegisterUrl(String regid) {
		return null;
	}
	
}
