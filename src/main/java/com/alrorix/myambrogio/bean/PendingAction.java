/*
 * Pairs an action name, such as DELETE_EVENT, with its data string.
 */
package com.alrorix.myambrogio.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PendingAction implements Serializable {
	public static String DELETE_EVENT = "delete_event";
	public String action, data;
	
}
