/*
 * Imports events into the app's database from two sources: the device calendar provider and the
 * birthdays of the user's Facebook friends. The calendar import runs in a GenericTask. It skips
 * events already saved under their provider URI, converts recurrence rules, saves new Events,
 * records "sync_cal_done" and disables its button. The Facebook import creates or updates one
 * birthday Event for each friend who has a birthday and records "sync_fb_done". onCreate reads
 * both flags to disable the matching buttons, and activity results are forwarded to the active
 * Facebook session.
 */
package com.alrorix.myambrogio.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.task.Command;
import it.ap.baseproject.task.GenericTask;
import it.ap.baseproject.task.TaskCallback;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;
import it.ap.baseproject.utils.BooleanUtils;
import it.ap.baseproject.utils.DateUtils;
import it.ap.baseproject.utils.FacebookUtils;
import it.ap.baseproject.utils.NumberUtils;
import it.ap.baseproject.utils.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SyncSettingsAct extends SettingsAbstract {

	/**
	 * Loading dialog for the running import; each import starts it before the work and ends it
	 * when done.
	 */
	private DialogMask mask;

	
	
	
	
	public void _syncFromCalendar(View v) {
		
		// The import runs only while the view is enabled, and the view is disabled right after
		// starting, so repeated taps do not start a second import.
		if (v.isEnabled()) {
			checkEventsInGoogleCalendar();
			v.setEnabled(false);
			
		}

	}
	
	private void checkEventsInGoogleCalendar() {

		
		mask = new DialogMask(this, getString(R.string.loading));
		mask.start(null);
		
	
		
		
		new GenericTask<Boolean>().setAsync(true)
		
		.setMask(new DialogMask(this, getString(R.string.loading)))
		
		.setCommand(new Command<Boolean>() {

			@Override
			public Boolean execute() {
				
				ContentResolver cr = getContentResolver();
				// Queries the events table of all calendars at once. Each row's key is this base
				// URI plus the row's _id.
				String base = "content://com.android.calendar/events";
				DbAdapter db = new DbAdapter(SyncSettingsAct.this);
				db.open();
		
				Cursor cursor = cr.query(Uri.parse(base), new String[] { "calendar_id",
						"title", "description", "dtstart", "dtend", "eventLocation", "_id", "rrule", "allDay" }, null,
						null, null);
		
				String add = null;
		
				// The loop runs getCount times and advances with moveToNext, so an empty cursor
				// gives zero-length arrays and no iterations.
				cursor.moveToFirst();
		
				// fetching calendars id
				String[] CalNames = new String[cursor.getCount()];
				int[] CalIds = new int[cursor.getCount()];
		
				for (int i = 0; i < CalNames.length; i++) {
		
					CalIds[i] = cursor.getInt(0);
					
					String _id = base + "/" + cursor.getString(6);
					
					// The provider URI is the duplicate key: an event already saved with it is
					// skipped, so running the import again adds nothing twice.
					if(db.getEventFromGoogle(_id) == null){
					
						// Every imported event is filed under the family with id "5".
						Selectable f = App.getFamilies(SyncSettingsAct.this).search("id", "5");
			
						
						String rrule = cursor.getString(7);
						
						Date ds = new Date(cursor.getLong(3));
						Date de = new Date(cursor.getLong(4));
						
			
						Event e = new Event();
						
						e.setMacrocategoria(f.getName());
						e.setMacrocategoriaId(f.getIdInt());
						e.setName(cursor.getString(1));
						e.setNote(cursor.getString(2));
						e.setDate(ds);
						e.setEndDate(de);
						
						// The rule is split on ";" and then on "=". For example,
						// "FREQ=WEEKLY;INTERVAL=2" gives freq WEEKLY and count 2, which
						// App.getFrequencyIdByUnit maps to the app's recurrence id. Without
						// INTERVAL, count stays 0.
						if(rrule != null && ! rrule.equals("")){
							
							
							String[] parts = rrule.split(";");
							
							String freq = "";
							
							int count = 0;
							
							Date until = null;
							
							for(String part : parts){
								
								
								String[] vals = part.split("=");
								
								String field = vals[0];
								String value = vals[1];
								
								if(field.equals("FREQ")){
									
									freq = value;
								
								}else if(field.equals("INTERVAL")){
									
									count = NumberUtils.toInt(value);
								
								}else if(field.equals("UNTIL")){
									
									
																			
									String u = value.substring(0, 8);
									
									Calendar cal = Calendar.getInstance();
									
									// UNTIL is read from its first eight characters as year, month
									// and day, at midnight local time. Calendar months are
									// zero-based, hence the minus one.
									cal.set(Calendar.YEAR, NumberUtils.toInt(value.substring(0, 4)));
									cal.set(Calendar.MONTH, NumberUtils.toInt(value.substring(4, 6)) - 1);
									cal.set(Calendar.DAY_OF_MONTH, NumberUtils.toInt(value.substring(6, 8)));
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									until = cal.getTime();
									
																		
									
								}
								
							}
							
							
							int rec = App.getFrequencyIdByUnit(freq, count);
							
							e.setRicorrenza(rec);
							e.setFineRicorrenza(until);
							
							
							
						}
						
						e.setLuogo(cursor.getString(5));
						
						e.save(getApplicationContext(), db, true);
						
					
					}
		
					CalNames[i] = "Event" + cursor.getInt(0) + ": \nTitle: "
							+ cursor.getString(1) + "\nDescription: "
							+ cursor.getString(2) + "\nStart Date: "
							+ new Date(cursor.getLong(3)) + "\nEnd Date : "
							+ new Date(cursor.getLong(4)) + "\nLocation : "
							+ cursor.getString(5);
		
					if (add == null) {
		
						add = CalNames[i];
		
					} else {
						add += CalNames[i];
		
					}
					cursor.moveToNext();
					
					
				}
				cursor.close();
				db.close();
				
				// The dialog is ended from inside the background command, before the callback
				// runs.
				mask.end();
				
				return true;
			}
			
			
			
		}).setCallback(new TaskCallback<Boolean>() {
			
			@Override
			public void callback(Boolean o) {
				
				// The done flag is stored with the whole values map right away, without waiting
				// for a save, so the calendar button stays disabled on later visits.
				values.put("sync_cal_done", "1");
				AndroidUtils.storeObject(SyncSettingsAct.this, values, SyncSettingsAct.this.getClass().getName());
				
				((Button)findViewById(R.id.btn_sync_calendar)).setEnabled(false);
				
				alert(getString(R.string.alert_title), getString(R.string.settings_sync_calendar_done));
				
			}
		}).execute();
		
	}

	public void _syncFromFb(View v){
		
		
		
		if (v.isEnabled()) {
			
			mask = new DialogMask(this, getString(R.string.loading));
			mask.start(null);
			
			FacebookUtils.getFriends(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					
					
					Activity ctx = SyncSettingsAct.this;
					
					// msg.obj is taken as the friend list. If it is null, nothing is saved and
					// sync_fb_done stays unset, but the dialog is still ended.
					List<GraphUser> list = (List<GraphUser>) msg.obj;
					
					if(list != null){

						DbAdapter db = new DbAdapter(ctx);
						db.open();
						
						for(GraphUser u : list){
							
									
							
							if(u.getBirthday() != null){
								
								// An existing birthday event for this friend's id is reused, so
								// running the import again updates it rather than adding another.
								Event e = db.getBirthday(u.getId(), 6);
								
								if(e == null){
								
									e = new Event();
								
								}
								
								Selectable macro = App.getFamilies(ctx).search("id", "6");
								Selectable cate = App.getCategories(ctx).search("id", "94");
								
								
								e.setRicorrenza(9);
								e.setAlert(7);
								e.setMacrocategoriaId(macro.getIdInt());
								e.setCategoriaId(cate.getIdInt());
								e.setMacrocategoria(macro.getText());
								e.setCategoria(cate.getText());
								e.setName(getString(R.string.birthday_of, u.getName()));
								
								
								String bd = null;
								
								String s;
								
								try{
									
									
									// The first two "/" parts are swapped and the current year is
									// appended; for example, "03/15/1990" becomes "15/03/" plus
									// the current year. If splitting throws, this friend is
									// skipped.
									String[] parts = StringUtils.split(u.getBirthday(), "/");
									
									if(parts.length > 1){
										bd = parts[1] + "/" + parts[0] + "/";
									}
									
									
									s = bd + Calendar.getInstance().get(Calendar.YEAR);
									
								}catch(Exception ex){
									
									continue;
								}
								
								
								// If DateUtils.toDate cannot parse the string and returns null,
								// the friend is skipped without saving.
								Date d = DateUtils.toDate(s);
								
								if(d != null){
									
									Calendar c = Calendar.getInstance();
									c.setTime(d);
									
									// Calendar.HOUR is the 12-hour field, so a date parsed at
									// midnight becomes 10 in the morning.
									c.set(Calendar.HOUR, 10);
									
									e.setDate(c.getTime());
									e.setTime(c.getTime());
									e.setExtraString(u.getId());
									
									// onSave runs before save so the event is prepared first; the
									// last argument to save is true only for an event that has not
									// been stored yet (id 0).
									e.onSave(ctx);
									
									
									e.save(ctx, db, e.getId() == 0);
								}
								
								
							}
					
							
						}
						
						
						
						db.close();

						values.put("sync_fb_done", "1");
						AndroidUtils.storeObject(SyncSettingsAct.this, values, SyncSettingsAct.this.getClass().getName());
					}
					
					mask.end();
					
					return true;
				}
			}, this);
		}

	}
	
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook login results reach the active session from here.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		try {
		         PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_SIGNATURES);
		         for (Signature signature : info.signatures) {
		             MessageDigest md = MessageDigest.getInstance("SHA");
		             md.update(signature.toByteArray());
		 
		         }
		} catch (PackageManager.NameNotFoundException e) {
		 
		 } catch (NoSuchAlgorithmException e) {
		 
		 }
	
		
		// The layout must be set before super.onCreate so the base class finds content_layout.
		setContentView(R.layout.settings_sync);
		
		super.onCreate(savedInstanceState);
		
		setPageTitle(getString(R.string.settings_sync));

		
        		
        // Adds a toggle row whose value is stored under "sync_calendar".
        addRow(R.string.settings_sync_calendar, "sync_calendar");

	    App.overrideFonts(this,  getWindow().getDecorView().findViewById(android.R.id.content));
	    
	    
	    // Flags recorded by earlier imports disable the matching buttons and gray out their text.
	    if(BooleanUtils.toBoolean(values.get("sync_fb_done"))){
	    	
	    	((Button)findViewById(R.id.btn_sync_fb)).setEnabled(false);
			
			((Button)findViewById(R.id.btn_sync_fb)).setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
			
	    	
	    }
	    
	    if(BooleanUtils.toBoolean(values.get("sync_cal_done"))){
	    	
	    	((Button)findViewById(R.id.btn_sync_calendar)).setEnabled(false);
			
			((Button)findViewById(R.id.btn_sync_calendar)).setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
			
	    	
	    }
	    
	    
    }
	
	
}
