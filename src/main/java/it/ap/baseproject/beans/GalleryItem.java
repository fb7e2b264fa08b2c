/*
 * Serializable gallery entry whose image is given either as a drawable resource id or as a src
 * string, plus an optional thumbnail and caption, with chainable setters.
 */
package it.ap.baseproject.beans;

import java.io.Serializable;

public class GalleryItem extends Bean implements Serializable {

	private int id;
	private String thumb;
	private String src;
	private int res;
	private String caption;

	/**
	 * Falls back to src when thumb is null or empty.
	 */
	public String getThumb() {
		return (thumb!=null&&!thumb.equals(""))?thumb:src;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public GalleryItem setId(int id) {
		this.id=id;
		return this;
	}

	public int getId() {
		return id;
	}

	public GalleryItem setSrc(String src) {
		this.src=src;
		return this;
	}

	public String getSrc() {
		return src;
	}
	
	public GalleryItem setRes(int res) {
		this.res=res;
		return this;
	}
	
	public int getRes() {
		return res;
	}

	public GalleryItem setCaption(String caption) {
		this.caption=caption;
		return this;
	}
	
	public String getCaption() {
		return caption;
	}
	
	
}
