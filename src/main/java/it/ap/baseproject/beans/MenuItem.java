/*
 * Menu entry holding a label, tag and icon, plus either a callback or a target activity with
 * intent extras. open() decides between them, and setters return this so an entry can be built in
 * one chained expression.
 */
package it.ap.baseproject.beans;

import android.app.Activity;
import android.content.Intent;

import it.ap.baseproject.task.TaskCallback;

import java.io.Serializable;
import java.util.HashMap;

public class MenuItem extends Bean {
	private static final long serialVersionUID = 1L;

	/**
	 * Copied into the intent only when open() starts an activity; callback entries ignore it.
	 */
	protected HashMap<String,Serializable> extras;

	protected TaskCallback<MenuItem> callback;
	public Class<? extends Activity> cls;
	public String name;
	public String tag;
	public int iconRes;
	public boolean hidden;
	/**
	 * Set only through setSeparator and read through isSeparator.
	 */
	protected boolean separator;

	public MenuItem(String name, String tag, int iconRes) {
		extras=new HashMap<String, Serializable>();
		this.tag = tag;
		this.name = name;
		this.iconRes = iconRes;
	}

	public MenuItem setCallback(TaskCallback<MenuItem> c) {
		callback = c;
		return this;
	}

	public MenuItem setClass(Class<? extends Activity> cls) {
		this.cls = cls;
		return this;
	}

	public MenuItem addExtra(String key, Serializable o) {
		extras.put(key, o);
		return this;
	}
	
	public boolean isSeparator()
	{
		return separator;
	}
	
	public MenuItem setSeparator(boolean b)
	{
		this.separator=b;
		return this;
	}

	/**
	 * The callback takes precedence: when both a callback and a class are set, only the callback
	 * runs. With neither set, the call does nothing.
	 */
	public void open(Activity activity) {
		if (callback != null) {
			callback.callback(this);
		} else if (cls != null) {
			Intent intent = new Intent(activity, cls);
			for (String key : extras.keySet()) {
				intent.putExtra(key, extras.get(key));
			}
			activity.startActivity(intent);
		}
	}
}
