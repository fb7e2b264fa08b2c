/*
 * Arms the daily alarm for GmAlarmReceiver when App.isGoodMorningEnabled allows it, passing itself
 * along as the callable so each firing schedules the next one.
 */
package com.alrorix.myambrogio.core.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.Scheduler;

import java.io.Serializable;
import java.util.Calendar;

public class GmThrower implements Serializable, Callable {

	@Override
	public void _do(Context act) {
		if (App.isGoodMorningEnabled(act)) {
			// Uses "gm_time", default "09:00"; getTime moves a time that is not after now to
			// tomorrow.
			Calendar cal = Scheduler.getTime(act, "gm_time", "09:00");
			long millis = cal.getTimeInMillis();
			Intent intent = new Intent(act, GmAlarmReceiver.class);
			intent.putExtra("callable", this);
			// Request code -2 matches Scheduler's gmIntent; FLAG_CANCEL_CURRENT replaces any
			// earlier broadcast so the new extra is used.
			PendingIntent pintent = PendingIntent.getBroadcast(act, -2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager gmHandler = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);
			gmHandler.set(AlarmManager.RTC_WAKEUP, millis, pintent);
		}
		
	}

}
