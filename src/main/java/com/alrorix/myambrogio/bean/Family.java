/*
 * A Selectable that keeps its own string id, an icon int and a track. setId(int) stores the
 * decimal text, e.g. 12 becomes "12", and getIdInt turns it back into an int through NumberUtils.
 * The setters return this, so calls can be chained.
 */
package com.alrorix.myambrogio.bean;

import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.utils.NumberUtils;

public class Family extends Selectable {

	private static final long serialVersionUID = 1L;
	
	public Family() {
		super();
	}

	protected String track;

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}
	
	protected int icon;
	protected String id;
	
	public Family setId(String id) {
		this.id = id;
		return this;
	}
	
	public Family setId(int id) {
		this.id = id+"";
		return this;
	}
	
	public Family setName(String name) {
		this.name = name;
		return this;
	}
	
	public int getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public int getIdInt() {
		return NumberUtils.toInt(id);
	}
	public Family setIcon(int icon) {
		this.icon = icon;
		return this;
	}
}
