/*
 * Base screen for the settings pages. It loads a map of string values stored under the subclass's
 * class name, and it lets subclasses append toggle rows, titled dividers and toggle-with-time rows
 * to content_layout. Subclasses must call setContentView with a layout that contains
 * content_layout, and must set showSave, before calling super.onCreate, because both are read
 * there. Rows write into values as soon as they are clicked, but nothing is stored until doSave
 * runs or a subclass stores the map itself.
 */
package com.alrorix.myambrogio.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorix.myambrogio.CommonAct;
import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.BaseAct;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.utils.AndroidUtils;
import it.ap.baseproject.utils.BooleanUtils;
import it.ap.baseproject.utils.NumberUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SettingsAbstract extends CommonAct {

	/**
	 * Every added row is appended here.
	 */
	protected LinearLayout contentLayout;

	protected LayoutInflater inflater;

	/**
	 * Row name to value: "1" or "0" for flags, and App.formatTime strings for times.
	 */
	protected HashMap<String, String> values;

	/**
	 * Read only once, in onCreate, so it must be set before super.onCreate to take effect.
	 */
	protected boolean showSave = true;
	

	
	protected void doSave(){
		
		
		
		// The key is the runtime class name, the same key onCreate loads with, so each subclass
		// keeps its own map.
		AndroidUtils.storeObject(this, values, getClass().getName());
		
		finish();
		
	}
	
	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		
		values =  (HashMap<String, String>) AndroidUtils.loadObject(SettingsAbstract.this,  getClass().getName());
		
		// When nothing has been stored yet, the screen starts with an empty map, so every flag
		// shows as off.
		if(values == null){
			
			values = new HashMap<String, String>();
		}
		
		
		inflater = getLayoutInflater();
		
		// The back control is always added; the save control is added only when showSave is true.
		App.addBack(getContentView(), getFinish(), this);
		
		if(showSave){
		
			App.addText(getContentView(), R.string.save, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					doSave();
					
					
				}
			}, this);
		
		}
		
	}

	protected void addRow(int label, final String name) {

		addRow(getString(label), name);
	}

	
	/**
	 * The two images swap roles. Tapping check stores "1" and shows uncheck, and tapping uncheck
	 * stores "0" and shows check, so while the flag is on the uncheck image is the visible one.
	 */
	protected void addRow(String label, final String name) {

		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.row_settings_flag, null, false);
		TextView txtLabel = (TextView) v.findViewById(R.id.text);
		final ImageView check = (ImageView) v.findViewById(R.id.checked);
		final ImageView uncheck = (ImageView) v.findViewById(R.id.unchecked);
		
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				values.put(name, "1");
				
				App.visible(check, false);
				App.visible(uncheck, true);
				
				
			}
			
		});
		uncheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				values.put(name, "0");
				
				App.visible(check, true);
				App.visible(uncheck, false);
				
				
				
			}
			
		});
		
		txtLabel.setText(label);
		
		// A missing key, or a value BooleanUtils does not read as true, shows the off state.
		if(values.containsKey(name) && BooleanUtils.toBoolean(values.get(name))){
			
			App.visible(check, false);
			App.visible(uncheck, true);
		
		}else{
			
			App.visible(check, true);
			App.visible(uncheck, false);
		}
		
		contentLayout.addView(v);

	}
	
	protected void addDivider(int label) {

	
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.row_settings_divider_title, null, false);
		TextView txtLabel = (TextView) v.findViewById(R.id.label);
		

		txtLabel.setText(label);
		
		contentLayout.addView(v);

	}
	

	/**
	 * Same flag handling as addRow, under nameFlag, plus a time stored under nameTime. The time
	 * container carries its change callback and its preview TextView as tags for the inherited
	 * time dialog.
	 */
	protected void addRowTime(int label, final String nameFlag, final String nameTime) {


		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.row_settings_flag_time, null, false);
		TextView txtLabel = (TextView) v.findViewById(R.id.text);
		TextView txtTime = (TextView) v.findViewById(R.id.end);
		final View timeCont = v.findViewById(R.id.time_container);
		final ImageView check = (ImageView) v.findViewById(R.id.checked);
		final ImageView uncheck = (ImageView) v.findViewById(R.id.unchecked);
		
		BaseAct.OnChange<Selectable> change = new BaseAct.OnChange<Selectable>() {

			
			

			@Override
			public void onChange(Selectable obj) {

				
				// The chosen date is reduced to its formatted time string, and only that string is
				// stored.
				Date d = obj.getExtraDate();
				
				String s = App.formatTime(d);
				values.put(nameTime, s);
				
			}
			
		};
		
		
		
		timeCont.setTag(TAG_ONCHANGE, change);
		timeCont.setTag(TAG_PREVIEW, txtTime);
		
		txtTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// currentView records which container the dialog is editing when it reports back.
				currentView = timeCont;
				
				showTimeDialog(timeCont);
			}
		});
		

		
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				values.put(nameFlag, "1");
				
				App.visible(check, false);
				App.visible(uncheck, true);
				
				
			}
			
		});
		uncheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				values.put(nameFlag, "0");
				
				App.visible(check, true);
				App.visible(uncheck, false);
				
				
				
			}
			
		});
		
		txtLabel.setText(label);
		
		if(values.containsKey(nameFlag) && BooleanUtils.toBoolean(values.get(nameFlag))){
			
			App.visible(check, false);
			App.visible(uncheck, true);
		
		}else{
			
			App.visible(check, true);
			App.visible(uncheck, false);
		}
		
		
		if(values.containsKey(nameTime)){
			
			String s = values.get(nameTime);
			
			txtTime.setText(s);
			
			Calendar c = Calendar.getInstance();
			
			
			
			// Splitting on ":" turns a stored "07:30" into hour 7 and minute 30 on today's
			// calendar. That date becomes TAG_VALUE so the dialog can start from it.
			String[] parts = s.split(":");
			
			
			c.set(Calendar.HOUR_OF_DAY, NumberUtils.toInt(parts[0]));
			c.set(Calendar.MINUTE, NumberUtils.toInt(parts[1]));
			
			timeCont.setTag(TAG_VALUE, c.getTime());
			
		}
		
		contentLayout.addView(v);

	}
	
	
}
