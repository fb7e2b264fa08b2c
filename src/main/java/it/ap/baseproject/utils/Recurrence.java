package it.ap.baseproject.utils;

import com.google.ical.compat.javautil.DateIterable;
import com.google.ical.compat.javautil.DateIteratorFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Recurrence {

	/**
	 * Builds the dates of a recurrence rule starting from the given date,
	 * or null if the rule can't be parsed.
	 * 
	 * @param rrule
	 * @param startDate
	 * @return
	 */
	public static DateIterable rec(String rrule, Date startDate) {
		DateIterable iter = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat();
			SimpleTimeZone gmt = new SimpleTimeZone(2, "UTC");

			sdf.setTimeZone(gmt);
			sdf.format(startDate);
			// Dates are generated in the JVM default time zone. Any exception, including an
			// unparseable rule, is printed and null is returned, so callers must check for null.
			iter = DateIteratorFactory.createDateIterable(
					rrule, startDate, TimeZone.getDefault(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iter;
	}
}
