/*
 * A Selectable that adds only a track string, with a public no-argument constructor.
 */
package com.alrorix.myambrogio.bean;

import it.ap.baseproject.beans.Selectable;

import java.io.Serializable;

public class Category extends Selectable implements Serializable  {
	
	public Category() {
		super();
	}

	protected String track;

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}
	
	
}
