package it.ap.baseproject.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.ap.baseproject.R;
import it.ap.baseproject.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Adapter for a month grid. The first 7 cells are weekday headers, followed by 42 day cells that
 * run on from startDate.
 */
public class CalendarAdapter extends BaseAdapter
{
	// for view inflation
	
	private LayoutInflater inflater;
	
	private CalendarController controller;
	
	// current Activity
	
	private Context context;
	
	// calendar instance for manipulation
	
	private Calendar calendar;
	
	// first day of the displayed month
	
	private Date date;
	private Date today;
	private Date startDate;
	
	private View lastCell;
	private int lastColor;
	private int month;
	private int year;
	
	/**
	 * This value is read in the constructor to fix startDate. Calling setFirstDay after
	 * construction changes only the header labels, not which dates the grid shows.
	 */
	private int firstDay = Calendar.SUNDAY;
	private int dayDiff = 0;
	private int[] days = new int[] {
		R.string.calendar_month_short_0,
		R.string.calendar_month_short_1,
		R.string.calendar_month_short_2,
		R.string.calendar_month_short_3,
		R.string.calendar_month_short_4,
		R.string.calendar_month_short_5,
		R.string.calendar_month_short_6
	};
	
	public CalendarAdapter(Context context, CalendarController controller, int month, int year)
	{
		this.context = context;
		if (month == -1)
		{
			Calendar cal = Calendar.getInstance();
			month = cal.get(Calendar.MONTH);
		}
		if (year == -1)
		{
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
		}
		
		this.month = month;
		this.year = year;
		
		calendar = new GregorianCalendar();
		this.controller = controller;
		
		date = new Date();
		today = new Date();
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		this.date = calendar.getTime();
		// Example with firstDay 1: the 1st falls on day 4 of the week, so dayDiff is 4-1-1 = 2 and
		// the grid starts 2 days before the 1st. If the 1st falls on day 1, dayDiff is -1 and the
		// start moves forward to the 2nd.
		dayDiff = calendar.get(Calendar.DAY_OF_WEEK) - firstDay - 1;
		
		calendar.add(Calendar.DAY_OF_MONTH, -dayDiff);
		// A negative dayDiff can land the start on day 2 to 7 of the month, which would push the
		// 1st out of the grid. Stepping back one week brings it back into the first row. With
		// firstDay 1, a positive dayDiff is at most 5, so it never lands in that range.
		if (calendar.get(Calendar.DAY_OF_MONTH) > 1 && calendar.get(Calendar.DAY_OF_MONTH) < 8)
		{
			calendar.add(Calendar.DAY_OF_MONTH, -7);
		}
		this.startDate = calendar.getTime();
		
		inflater = LayoutInflater.from(context);
	}
	
	public Date getDate()
	{
		return date;
	}
	
	/**
	 * set first day of week (Sunday = 1, Saturday = 7);
	 * 
	 * @param day
	 * @return
	 */
	public CalendarAdapter setFirstDay(int day)
	{
		this.firstDay = day;
		return this;
	}
	
	/**
	 * return count of cells; 6 weeks * 7 days + header days
	 */
	@Override
	public int getCount()
	{
		// 49 cells: 7 headers plus 6 rows of 7 days.
		return 7 * 6 + 7;
	}
	
	/**
	 * return date of cell
	 */
	@Override
	public Object getItem(int position)
	{
		// The shared calendar is reset on every call, so the result depends only on position:
		// startDate plus that many days.
		calendar.setTime(startDate);
		calendar.add(Calendar.DAY_OF_MONTH, position);
		
		return calendar.getTime();
	}
	
	/**
	 * return numeric ID of day
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public int getMonth()
	{
		return month;
	}
	
	public int getYear()
	{
		return year;
	}
	
	/**
	 * Restores the text color of the previously selected cell before highlighting this one, so at
	 * most one cell shows the selected color.
	 */
	public void cellClick(View v)
	{
		Date d = (Date) v.getTag();
		
		TextView day = (TextView) v.findViewById(R.id.calendar_day_text);
		
		if (lastCell != null)
		{
			((TextView) lastCell.findViewById(R.id.calendar_day_text)).setTextColor(lastColor);
		}
		
		lastCell = day;
		lastColor = day.getTextColors().getDefaultColor();
		day.setTextColor(context.getResources().getColor(R.color.calendar_selected_day));
		
		controller.openDate(d);
	}
	
	/**
	 * get a view that displays the data at the specified position
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout v;
		
		if (position < 7)
		{
			// if it's a title cell, inflate title
			
			v = (LinearLayout) inflater.inflate(R.layout.calendar_cell_header, null, false);
		}
		else
		{
			// if it's a day cell, inflate day
			
			v = (LinearLayout) inflater.inflate(R.layout.calendar_cell, null, false);
		}
		
		TextView day = (TextView) v.findViewById(R.id.calendar_day_text);
		LinearLayout cell = (LinearLayout) v.findViewById(R.id.calendar_day);
		
		cell.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		// Example with firstDay 1: header position 6 gives index 7, which wraps to 0 below and
		// stays inside the 7-entry array.
		int dayIndex = firstDay + position;
		
		if (position < 7)
		{
			// if it's the title cell, we build day title
			// using the previuosly define title array
			if (dayIndex > 6)
			{
				dayIndex = dayIndex % 7; 
			}
			day.setText(this.context.getResources().getString(days[dayIndex]));
		}
		else
		{
			cell.setBackgroundResource(R.drawable.calendar_bg);
			
			// if it's day cell, get relative day
			
			final Date d = (Date) getItem(position - 7);
			boolean marker = controller.hasMarker(d);
			cell.setTag(d);
			cell.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					cellClick(v);
				}
			});
			
			Calendar dayCalendar = new GregorianCalendar();
			dayCalendar.setTime(d);
			
			day.setText(Html.fromHtml("<b>" + dayCalendar.get(Calendar.DAY_OF_MONTH) + "</b>"));
			
			// set a color distinction for days who are not on the current month
			
			if (dayCalendar.get(Calendar.MONTH) == month)
			{
				day.setTextColor(Color.parseColor("#666666"));
			}
			else
			{
				day.setTextColor(Color.parseColor("#CCCCCC"));
			}
			
			// set background for today cell
			
			if (DateUtils.toMidnight(d).equals(DateUtils.toMidnight(today)))
			{
				// Drawing today's cell selects it and calls controller.openDate. convertView is
				// ignored, so this happens again every time the cell is inflated.
				cellClick(cell);
				
				if (marker)
				{
					cell.setBackgroundResource(R.drawable.calendar_bg_today_marker);
				}
				else
				{
					cell.setBackgroundResource(R.drawable.calendar_bg_today);
				}
			}
			else if (marker)
			{
				cell.setBackgroundResource(R.drawable.calendar_bg_marker);
			}
		}
		return v;
	}
}
