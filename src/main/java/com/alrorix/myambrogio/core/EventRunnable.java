/*
 * Arms a wake-up alarm for an event's reminder and keeps each armed runnable in a static map keyed
 * by event id, so cancel can find it later. A caller builds it with a context, calls setEvent and
 * then post. The alarm carries an EventThrower to EventAlarmReceiver, using the event id as its
 * request code.
 */
package com.alrorix.myambrogio.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.core.receivers.EventAlarmReceiver;
import com.alrorix.myambrogio.core.receivers.EventThrower;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;

import java.util.Calendar;
import java.util.HashMap;

public class EventRunnable implements Runnable {

	public static int TYPE_ALARM = 1;
	
	/**
	 * Shared by all instances; posting the same event twice adds two entries to its list.
	 */
	private static HashMap<Integer, SearchList<EventRunnable>> queue;
	private Context mContext;
	private int type;
	private Event event;
	private Handler handler;
	
	static {
		queue = new HashMap<Integer, SearchList<EventRunnable>>();
	}
	
	public EventRunnable(Context c) {
		this.mContext = c;
	}

	public EventRunnable setType(int type) {
		this.type = type;
		return this;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public EventRunnable setEvent(Event e) {
		event = e;
		return this;
	}
	
	public void post() {
		Selectable alert = App.getAlerts(mContext).search("id", event.getAlert()+"");
		if (alert != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(event.getDate());
			// The alert's extra int is used as minutes of lead time: an event at 10:00 with 15
			// gives 09:45.
			cal.add(Calendar.MINUTE, -alert.getExtraInt());
			
			// A reminder time that has already passed arms nothing and leaves the queue unchanged.
			if (cal.getTimeInMillis() > System.currentTimeMillis()) {
				Intent intent = new Intent(mContext, EventAlarmReceiver.class);
				intent.putExtra("callable", new EventThrower().setEvent(event));
				// FLAG_UPDATE_CURRENT with the event id reuses any earlier broadcast for this
				// event, so setting the alarm again replaces the old one.
				PendingIntent pintent = PendingIntent.getBroadcast(mContext, event.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager alarms = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
				System.out.println("Scheduling "+event.getName()+" at "+cal.getTime()+ " ("+cal.getTimeInMillis()+")");
				alarms.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
				addToQueue(this, event.getId());
				
			}
		}
	}
	
	public static void addToQueue(EventRunnable r, int eventId) {
		if (!queue.containsKey(eventId)) {
			queue.put(eventId, new SearchList<EventRunnable>());
		}
		queue.get(eventId).add(r);
	}
	
	/**
	 * Cancels the alarm armed for this event id, if any. An unknown id gets an empty list, and
	 * Handler callbacks of the queued runnables are removed.
	 */
	public static void cancel(Context c, int eventId) {
		// FLAG_NO_CREATE gives null when no broadcast exists for this id; extras are ignored when
		// matching, so the bare intent still finds the armed one.
		PendingIntent pintent = PendingIntent.getBroadcast(c, eventId, new Intent(c, EventAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
		if (pintent != null)
			((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).cancel(pintent);
		if (!queue.containsKey(eventId)) {
			queue.put(eventId, new SearchList<EventRunnable>());
		}
		for (EventRunnable er : queue.get(eventId)) {
			if (er.getHandler() != null) {
				er.getHandler().removeCallbacks(er);
			}
		}
	}
	
	@Override
	public void run() {
		
		
		
	}

}
