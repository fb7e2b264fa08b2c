/*
 * Serializable so it can travel as the "callable" extra of an alarm intent, carrying its event
 * along with it.
 */
package com.alrorix.myambrogio.core.receivers;

import android.content.Context;
import android.content.Intent;

import com.alrorix.myambrogio.EventAct;
import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.core.PushManager;
import com.alrorix.myambrogio.settings.NotificheSettingsAct;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventThrower implements Callable, Serializable {

	/**
	 * Must be set through setEvent before _do runs.
	 */
	protected Event event;
	
	

	
	public EventThrower setEvent(Event event) {
		this.event = event;
		return this;
	}
	
	@Override
	public void _do(Context act) {
		
		// The "dnd" setting and the per-family alert switch each suppress the whole notification,
		// not only its sound.
		if (!App.getSettingBoolean(act, NotificheSettingsAct.class, "dnd", false) &&
				App.isFamilyAlertEnabled(act, event.getMacrocategoriaId()+""))  {
			PushManager pm = new PushManager(act);
			int sound = -1;
			DbAdapter db = new DbAdapter(act);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.HOUR, App.VAR_NUM_ORE);
			db.open();
			// The window runs from now to VAR_NUM_ORE hours ahead; reaching VAR_NUM_EVENTI events
			// in it selects the appuntamenti track over the event's own track.
			List<Event> events = db.getEventInRange(new Date(), c.getTime());
			if (App.isFamilyVoiceEnabled(act, event.getMacrocategoriaId()+"")) {
				if (events.size() >= App.VAR_NUM_EVENTI) {
					sound = R.raw.appuntamenti;
				}
				else {
					if (event.getTrack() != null) {
						sound = act.getResources().getIdentifier(event.getTrack(), "raw", act.getPackageName());
					}
				}
			}
			// The database is closed before the notification is built, because only the count is
			// needed.
			db.close();
			pm.setSound(sound);
			Intent i = new Intent(act, EventAct.class);
			i.putExtra("id", event.getId());
			pm.setText(event.getName());
			pm.setIntent(i);
			pm.launch();
			
		}
	}

	
}
