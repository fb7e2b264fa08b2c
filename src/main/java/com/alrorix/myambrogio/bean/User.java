/*
 * Holds the user's profile as App keeps it in currentUser. Only email, password and pro have
 * setters: App.login copies a stored password in, and App.loadSso builds a user from stored
 * credentials alone, with id 0, so isLogged stays false. The birth date is kept as text and parsed
 * on each getBirthDate call.
 */
package com.alrorix.myambrogio.bean;

import it.ap.baseproject.beans.Bean;
import it.ap.baseproject.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * The logged user, filled by ConfigHelper from the server's userInfo element: children id, name,
 * lastname, email, password, birth_date (dd/MM/yyyy) and pro (1 or true).
 */
public class User extends Bean implements Serializable {

	/**
	 * Fixed so stored instances stay readable while the fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	protected int id;
	protected String name, lastname, email, password, birthDate;
	protected boolean pro;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLastname() {
		return lastname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Null when the server gave no birth date or one DateUtils cannot read.
	 */
	public Date getBirthDate() {
		return DateUtils.toDate(birthDate);
	}

	public boolean isPro() {
		return pro;
	}

	public void setPro(boolean pro) {
		this.pro = pro;
	}
}
