/*
 * Arms the daily alarm for GnAlarmReceiver when App.isGoodNightEnabled allows it, passing itself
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

public class GnThrower implements Serializable, Callable {

	@Override
	public void _do(Context act) {
		if (App.isGoodNightEnabled(act)) {
			// Uses "gn_time", default "21:00"; getTime moves a time that is not after now to
			// tomorrow.
			Calendar cal = Scheduler.getTime(act, "gn_time", "21:00");
			long millis = cal.getTimeInMillis();
			Intent intent = new Intent(act, GnAlarmReceiver.class);
			intent.putExtra("callable", this);
			// Request code -1 matches Scheduler's gnIntent; FLAG_CANCEL_CURRENT replaces any
			// earlier broadcast so the new extra is used.
			PendingIntent pintent = PendingIntent.getBroadcast(act, -1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager gnHandler = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);
			gnHandler.set(AlarmManager.RTC_WAKEUP, millis, pintent);
		}
		
	}

}
