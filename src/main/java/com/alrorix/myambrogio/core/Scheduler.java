package com.alrorix.myambrogio.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.alrorix.myambrogio.core.receivers.GmThrower;
import com.alrorix.myambrogio.core.receivers.GnThrower;
import com.alrorix.myambrogio.settings.NotificheSettingsAct;

import it.ap.baseproject.utils.NumberUtils;

import java.util.Calendar;

public class Scheduler {

	private Context mContext;
	private PendingIntent gmIntent;
	private PendingIntent gnIntent;
	private AlarmManager gnHandler;
	private AlarmManager gmHandler;
	
	public Scheduler(Context c) {
		mContext = c;
	}
	
	/**
	 * Parses an "HH:mm" setting into the next time that clock time occurs. Seconds are zeroed;
	 * milliseconds are not. A value without exactly one colon returns the current time.
	 */
	public static Calendar getTime(Context c, String key, String defaultValue) {
		Calendar cal = Calendar.getInstance();
		String[] times = App.getSettingString(c, NotificheSettingsAct.class, key, defaultValue).split(":");
		if (times.length == 2) {
			int hour = NumberUtils.toInt(times[0]);
			int minute = NumberUtils.toInt(times[1]);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);
			// A time already past today moves to tomorrow: 08:00 requested at 10:30 gives 08:00
			// tomorrow.
			if (cal.before(Calendar.getInstance())) {
				cal.add(Calendar.DATE, 1);
			}
		}
		return cal;
	}
	
	
	/**
	 * Cancels only alarms held by this instance, then re-arms both daily alarms through the
	 * throwers.
	 */
	public void scheduleMessages() {
		if (gnHandler != null) {
			gnHandler.cancel(gnIntent);
		}
		if (gmHandler != null) {
			gmHandler.cancel(gmIntent);
		}
		new GnThrower()._do(mContext);
		new GmThrower()._do(mContext);
	}
	
	
	
}
