/*
 * Receives the reminder alarms armed by EventRunnable and unpacks the EventThrower extra to reach
 * the event. It posts a notification that opens EventAct for that event id, unless the "dnd"
 * setting is on or alerts for the event's family are off.
 */
package com.alrorix.myambrogio.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrorix.myambrogio.EventAct;
import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.core.PushManager;
import com.alrorix.myambrogio.settings.NotificheSettingsAct;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventAlarmReceiver extends BroadcastReceiver {

	public static final String ONE_TIME = "onetime";
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		EventThrower thrower = (EventThrower)intent.getExtras().getSerializable("callable");
		Event event = thrower.event;
		
		if (!App.getSettingBoolean(context, NotificheSettingsAct.class, "dnd", false) &&
				App.isFamilyAlertEnabled(context, event.getMacrocategoriaId()+""))  {
			PushManager pm = new PushManager(context);
			// Stays -1 unless voice is enabled for the family; PushManager then uses the default
			// tone.
			int sound = -1;
			DbAdapter db = new DbAdapter(context);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.HOUR, App.VAR_NUM_ORE);
			db.open();
			// Counts events between now and VAR_NUM_ORE hours ahead. If that count reaches
			// VAR_NUM_EVENTI (for example 3 events against a threshold of 3), the shared
			// appuntamenti track replaces the event's own track.
			List<Event> events = db.getEventInRange(new Date(), c.getTime());
			if (App.isFamilyVoiceEnabled(context, event.getMacrocategoriaId()+"")) {
				if (events.size() >= App.VAR_NUM_EVENTI) {
					sound = R.raw.appuntamenti;
				}
				else {
					if (event.getTrack() != null) {
						// An event track with no matching raw resource gives 0, which also falls
						// back to the default tone.
						sound = context.getResources().getIdentifier(event.getTrack(), "raw", context.getPackageName());
					}
				}
			}
			db.close();
			pm.setSound(sound);
			Intent i = new Intent(context, EventAct.class);
			i.putExtra("id", event.getId());
			pm.setText(event.getName());
			pm.setIntent(i);
			pm.launch();
			
		}
		
		
	}

}
