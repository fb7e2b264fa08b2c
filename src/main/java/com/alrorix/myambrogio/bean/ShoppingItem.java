/*
 * One shopping-list line: an id, eventId, itemId, item text, quantity and checked state. Fluent
 * setters return this so calls can be chained. checked is stored as an int, with a boolean view
 * through isChecked.
 */
package com.alrorix.myambrogio.bean;

import it.ap.baseproject.beans.Bean;

import java.io.Serializable;

public class ShoppingItem extends Bean implements Serializable {

	private int id, eventId, itemId, qty, checked;
	
	private String item;
	
	public int getId() {
		return id;
	}

	public int getEventId() {
		return eventId;
	}

	public ShoppingItem setEventId(int eventId) {
		this.eventId = eventId;
		return this;
	}

	public ShoppingItem setId(int id) {
		this.id = id;
		return this;
	}

	public int getItemId() {
		return itemId;
	}

	public ShoppingItem setItemId(int itemId) {
		this.itemId = itemId;
		return this;
	}

	public String getItem() {
		return item;
	}

	public ShoppingItem setItem(String item) {
		this.item = item;
		return this;
	}

	public int getQty() {
		return qty;
	}

	public ShoppingItem setQty(int qty) {
		this.qty = qty;
		return this;
	}

	public int getChecked() {
		return checked;
	}
	
	/**
	 * Any value above 0 counts as checked. Zero and negative values count as unchecked.
	 */
	public boolean isChecked() {
		return checked > 0;
	}

	public ShoppingItem setChecked(int checked) {
		this.checked = checked;
		return this;
	}
	
}
