/*
 * Contract for objects placed on a map: coordinates, title and subtitle text, and an action to
 * open the item.
 */
package it.ap.baseproject.beans;

import android.content.Context;

public interface Mappable {
	
	public double getLatitude();
	
	public double getLongitude();
	
	public String getMapTitle();
	
	public String getMapSubTitle();
	
	public void open(Context c);

}
