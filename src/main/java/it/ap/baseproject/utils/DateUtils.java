/*
 * Date and time helpers for hhmm numbers, second counts, day arithmetic, recurring date lists and
 * parsing a few fixed text formats. getDates picks a list builder by Calendar field, and both
 * builders step from the start date by growing multiples of the interval. Nothing is kept between
 * calls; each Calendar and SimpleDateFormat is created per call.
 */
package it.ap.baseproject.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DateUtils {

	public static String getOrario(double orario){
		
		// orario holds hours and minutes as hhmm: 930 becomes 9.3, so hour 9 and minute 30 give
		// "09.30".
		double  d= orario/100f;
		int h = new Double(d).intValue();
		// Rounded, not truncated: 9.29 - 9 is 0.28999..., which would give 28 minutes.
		int m = (int) Math.round((new Double(d) - new Double(d).intValue())*100);
		return new StringBuilder()
		.append(NumberUtils.addLeadingZero(h, 2)).append(".")
		.append(NumberUtils.addLeadingZero(m, 2)).toString();
	}


	
	
	public static String getFormattedSeconds(int seconds) {

		// 125 seconds gives 2 and 5, printed "2:05".
		int minutes = seconds / 60;
		int rest = seconds % 60;
		if (rest < 10) {
			return minutes + ":0" + rest;
		}
		else {
			return minutes + ":" + rest;
		}
		
	}
	
	public static int dayDiff(Date from,Date to){
		// Whole days from the millisecond gap, truncated toward zero: 36 hours gives 1.
		return (int) ((to.getTime()- from.getTime())/1000/60/60/24);
	}

	public static long getMinutes(double orario){
		double  d= orario/100f;
		int ore = new Double(d).intValue();
		int min = (int) Math.round((new Double(d) - new Double(d).intValue())*100);
		// Same hhmm split as getOrario: 930 gives 9*60+30 = 570.
		return ore*60 + min;
	}

	public static Date addDays(Date date, int d) {
		
		GregorianCalendar gc = new GregorianCalendar();
		 gc.setTime(date);
		 gc.add(Calendar.DATE, d);
		 return  gc.getTime();
	}

	public static String toString(Date d) {
		 return d == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(d);
	}

	/**
	 * Restituisce una lista di date compese fra due date in relazione ad una frequenza.
	 * 
	 * @param start la data di partenza
	 * @param frequency la frequenza
	 * @param interval l'intermezzo
	 * @param end la data di fine
	 * @return la lista di date
	 */
	public static List<Date> getDates(Date start,int frequency,int interval,Date end){
		List<Date> list = new ArrayList<Date>();
		
		
		// Only DATE, YEAR and MONTH are handled; any other field returns the empty list.
		switch (frequency) {
		
		case GregorianCalendar.DATE:
			list = DateUtils.getGenericFrequency(start, frequency, interval, end);
			break;
		case GregorianCalendar.YEAR:
			list = DateUtils.getGenericFrequency(start, frequency, interval, end);
			break;
		case GregorianCalendar.MONTH:
			list = DateUtils.getMonthFrequency(start, interval, end);
			break;
		}
		
		return list;
	}

	
	public static List<Date> getMonthFrequency(Date start, int interval,
			Date end) {
		ArrayList<Date> res =new ArrayList<Date>();
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		int frequency = GregorianCalendar.MONTH;
		int oint =interval;
		c1.setTime(start);
		c2.setTime(end);
		
		// The do-while always adds start first, and end itself is never added. Each date is start
		// plus a growing multiple of interval, so Jan 31 with interval 1 gives Feb 28 or 29, then
		// Mar 31, not Mar 28.
		do{
			res.add(c1.getTime());
			c1.setTime(start);
			c1.add(frequency, interval);
			interval +=oint;
		}while(c1.before(c2));
		return res;
	}

	
	public static List<Date> getGenericFrequency(Date start, int frequency,
			int interval, Date end) {
		ArrayList<Date> res =new ArrayList<Date>();
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		int oint =interval;
		c1.setTime(start);
		c2.setTime(end);
		
		// Same stepping with a caller-chosen field: start Jan 1, DATE, interval 7, end Jan 20
		// gives Jan 1, 8 and 15.
		do{
			res.add(c1.getTime());
			c1.setTime(start);
			c1.add(frequency, interval);
			interval +=oint;
		}while(c1.before(c2));
		return res;
	}
	
	
	  public static Date toDate(String s)
	    {
	    	return toDate(s,null);
	    }

	    public static Date toDate(String s,Date defaultDate)
	    {
	        
	        Date date;
	        
	        try{
	        	if (s != null && !s.equals(""))
		        {
		            date = null;
		            
		            // Up to 10 chars with "/" means dd/MM/yyyy and with "-" at index 2 means
		            // dd-MM-yyyy; exactly 16 chars means yyyy-MM-dd HH:mm; anything else uses the
		            // Date.toString layout in US English. A short string with neither separator
		            // gives defaultDate.
		            if(s.length() <= 10)
		            {
		                if(s.indexOf("/") != -1){
		                	date = (new SimpleDateFormat("dd/MM/yyyy")).parse(s);
		                }
		                else if(s.indexOf("-") == 2){
		                	date = (new SimpleDateFormat("dd-MM-yyyy")).parse(s);
		                }
		            }
		            else if(s.length() == 16){
		                date = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).parse(s);
		            }
		            else{
		                date = (new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.US)).parse(s);
		            }

		            // no format matched
		            if(date == null){
		            	return defaultDate;
		            }

		            // two-digit years are moved into the 2000s
		            GregorianCalendar gc = new GregorianCalendar();
		            // The cutoff is 1 March of year 100: "01/02/15" parses as year 15, which falls
		            // before it and becomes 2015.
		            gc.set(100,Calendar.MARCH,1);
		            
		            if(date.before(gc.getTime())){
		            	gc.setTime(date);
		                gc.add(Calendar.YEAR, 2000);
		                date = gc.getTime();
		            }
		        }
		        
		        else{
		            // Null or empty input gives null, not defaultDate.
		            date = null;
		        }
	        }
	        catch (Exception e) {
				e.printStackTrace();
				return defaultDate;
			}
	        
	        return date;
	    }
	    
	    public static Date toMidnight(Date date) {
	    	GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(date);
            // HOUR set to 0 together with AM_PM set to AM gives 00:00 on the same day.
            gc.set(Calendar.HOUR, 0); 
            gc.set(Calendar.MINUTE, 0);
            gc.set(Calendar.SECOND, 0);
            gc.set(Calendar.MILLISECOND, 0);
            gc.set(Calendar.AM_PM, Calendar.AM);
            return gc.getTime();
	    }
	    
	    public static Date addDays(int d) {
			Date date = new Date();
			// Counts d days from now, keeping the current time of day.
			return addDays(date,d);
		}
	
}
