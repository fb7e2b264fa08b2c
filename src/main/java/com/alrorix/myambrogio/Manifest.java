/*
 * Holds the app's custom permission names as string constants.
 */
package com.alrorix.myambrogio;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.alrorix.myambrogio.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.alrorix.myambrogio.permission.MAPS_RECEIVE";
	}
}
