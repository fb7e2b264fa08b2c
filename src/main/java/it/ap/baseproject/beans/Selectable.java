/*
 * General entry for selection lists, with a string id, display name and text, an image URL, a
 * color, and extra slots of several types for caller data, all set through chainable setters.
 * getText and getName each fall back to the other field when their own is missing.
 */
package it.ap.baseproject.beans;

import it.ap.baseproject.utils.NumberUtils;

import java.io.Serializable;
import java.util.Date;

public class Selectable extends Bean implements Serializable {
	protected String id;
	protected String name;
	protected String text;
	protected String imgUrl;
	protected String color;
	protected int extraInt;
	protected Date extraDate;
	protected Class extraClass;
	protected boolean extraBoolean;
	protected String extraString;
	protected long extraLong;
	
	
	public Date getExtraDate() {
		return extraDate;
	}
	public Selectable setExtraLong(long extraLong) {
		this.extraLong=extraLong;
		return this;
	}
	public long getExtraLong() {
		return extraLong;
	}
	
	public Selectable setExtraDate(Date extraDate) {
		this.extraDate = extraDate;
		return this;
	}

	public boolean isExtraBoolean() {
		return extraBoolean;
	}
	public Selectable setExtraBoolean(boolean extraBoolean) {
		this.extraBoolean = extraBoolean;
		return this;
	}
	
	public Selectable setExtraClass(Class extraClass) {
		this.extraClass=extraClass;
		return this;
	}
	public int getExtraInt() {
		return extraInt;
	}
	
	public Class getExtraClass() {
		return extraClass;
	}
	public Selectable setExtraInt(int extraInt) {
		this.extraInt = extraInt;
		return this;
	}
	
	public String getExtraString() {
		return extraString;
	}
	
	public Selectable setExtraString(String extraString) {
		this.extraString = extraString;
		return this;
	}
	
	public String getImgUrl() {
		return imgUrl;
	}
	public Selectable setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
		return this;
	}
	public String getColor() {
		return color;
	}
	public Selectable setColor(String color) {
		this.color = color;
		return this;
	}
	public String getId() {
		return id;
	}
	/**
	 * Converts the string id through NumberUtils.toInt for callers that need a number.
	 */
	public int getIdInt()
	{
		return NumberUtils.toInt(id);
	}
	public Selectable setId(String id) {
		this.id = id;
		return this;
	}

	/**
	 * Treats a null text or the literal string "null" as missing and returns name in its place.
	 */
	public String getText() {
		return (text!=null&&!text.equals("null"))?text:name;
	}
	public Selectable setText(String text) {
		this.text = text;
		return this;
	}
	/**
	 * Only a null name falls back to text; an empty name is returned as it is.
	 */
	public String getName() {
		return (name==null)? text: name;
	}
	public Selectable setName(String name) {
		this.name = name;
		return this;
	}
	
}
