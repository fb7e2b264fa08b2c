/*
 * Lets a calendar open a chosen date and ask whether a date has a marker.
 */
package it.ap.baseproject.calendar;

import java.util.Date;

public interface CalendarController
{
	public void openDate(Date d);
	public boolean hasMarker(Date d);
}
