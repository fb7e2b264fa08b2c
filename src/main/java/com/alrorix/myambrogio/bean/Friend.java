/*
 * Holds one friend's name, phone and email, plus sync state. sync() posts these fields, the id,
 * the current user's id and the remove value to the friend sync endpoint when backup is enabled.
 * The request's callback sets sync to 1.
 */
package com.alrorix.myambrogio.bean;

import android.content.Context;

import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.Bean;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.TaskCallback;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Friend extends Bean implements Serializable {
	
	private int id, remove;

	public Friend setRemove(int remove) {
		this.remove = remove;
		return this;
	}
	public int getId() {
		return id;
	}

	private int sync;

	public int getSync() {
		return sync;
	}

	public Friend setSync(int sync) {
		this.sync = sync;
		return this;
	}

	public Friend setId(int id) {
		this.id = id;
		return this;
	}

	private String name, phone, email;

	public String getName() {
		return name;
	}

	public Friend setName(String name) {
		this.name = name;
		return this;
	}

	public String getPhone() {
		return phone;
	}

	public Friend setPhone(String phone) {
		this.phone = phone;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public Friend setEmail(String email) {
		this.email = email;
		return this;
	}
	
	/**
	 * Unlike Azienda, this always sends remove, even when it is 0. App.currentUser must be set
	 * first. The async flag follows App.isUiThread().
	 */
	public void sync(Context c) {
		if (App.isBackupEnabled(c)) {
	    	new PostXmlTask(App.Config.URL_SYNC_FRIEND).addParam("name", name)
			 		.addParam("phone", phone)
			 		.addParam("email", email)
			 		.addParam("app_id", getId()+"")
			 		.addParam("user", App.currentUser.getId()+"")
			 		.addParam("remove", remove+"")
			 		.setAsync(App.isUiThread()).setCallback(new TaskCallback() {
						
						@Override
						public void callback(Object result) {
							sync = 1;
						}
					}).execute();
		}
	}
}
