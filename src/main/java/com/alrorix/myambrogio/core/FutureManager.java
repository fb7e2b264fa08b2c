/*
 * Holds a context and its AlarmManager; scheduleEventReminder returns the same instance so calls
 * can be chained.
 */
package com.alrorix.myambrogio.core;

import android.app.AlarmManager;
import android.content.Context;

import com.alrorix.myambrogio.bean.Event;

public class FutureManager {
	
	private Context mContext;
	private AlarmManager mAlarmManager;
	private Event mEvent;
	
	public FutureManager(Context context) {
		mContext = context;
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	public FutureManager scheduleEventReminder(Event event) {
		return this;
	}

}
