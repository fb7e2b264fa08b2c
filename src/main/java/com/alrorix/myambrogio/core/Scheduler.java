package com.alrorix.myambrogio.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alrorix.myambrogio.core.receivers.GmAlarmReceiver;
import com.alrorix.myambrogio.core.receivers.GmThrower;
import com.alrorix.myambrogio.core.receivers.GnAlarmReceiver;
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
	
	/**
	 * The intents match the throwers' alarms: request codes -2 (GmThrower) and -1 (GnThrower).
	 */
	public Scheduler(Context c) {
		mContext = c;
		gmHandler = gnHandler = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		gmIntent = PendingIntent.getBroadcast(c, -2, new Intent(c, GmAlarmReceiver.class), 0);
		gnIntent = PendingIntent.getBroadcast(c, -1, new Intent(c, GnAlarmReceiver.class), 0);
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
			// A time not after now moves to tomorrow: 08:00 requested at 10:30 gives 08:00
			// tomorrow, and so does 08:00 re-armed by its own alarm within that second.
			if (!cal.after(Calendar.getInstance())) {
				cal.add(Calendar.DATE, 1);
			}
		}
		return cal;
	}
	
	
	/**
	 * Cancels both daily alarms, then re-arms those still enabled through the throwers.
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
