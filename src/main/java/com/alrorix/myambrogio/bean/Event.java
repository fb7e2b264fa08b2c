/*
 * Describes one calendar event and how it moves between the local "calendar" table, alarms and the
 * device calendar. save() runs onSave (which copies date into time and fills a missing name),
 * inserts or updates the row, cancels the alarm for the id, commits pending items, and calls
 * onAfterSave. When calendar sync is on, onAfterSave mirrors the event into the device calendar
 * provider and keeps the returned URI in googleCalendarId. onDelete later uses that URI. A series
 * links its rows through parentId. People are stored in one string as "name[[[id" pairs joined by
 * "___".
 */
package com.alrorix.myambrogio.bean;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.alrorix.myambrogio.CommonAct;
import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;
import com.alrorix.myambrogio.core.EventRunnable;

import it.ap.baseproject.annotation.ColumnName;
import it.ap.baseproject.beans.Bean;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.utils.StringUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Event extends Bean implements Serializable {

	/**
	 * Both checks compare macrocategoriaId with the App constants, so an event whose
	 * macrocategoriaId is 0 matches neither.
	 */
	public boolean isShopping() {
		return getMacrocategoriaId() == App.ID_SPESA;
	}
	
	public boolean isTravel() {
		return getMacrocategoriaId() == App.ID_VIAGGI;
	}
	
	private int id, macrocategoriaId, categoriaId, sottocategoriaId, parentId, durata, alert, ricorrenza;
	
	private String name, azienda, macrocategoria, categoria, sottocategoria, luogo, note, persona;
	
	private int extraInt;
	
	/**
	 * Removes the series' mirrored device event through the URI its first row stores, if one
	 * exists. Then it cancels the alarm of each row of the series.
	 */
	public void onDelete(Activity c) {
		DbAdapter db = new DbAdapter(c).open();
		// A row with parentId 0 or below is treated as the first of its own series; otherwise the
		// first row is loaded by parentId.
		Event first = parentId > 0 ? db.getEvent(parentId) : this;
		if (first.googleCalendarId != null && first.googleCalendarId.length() > 0) {
			Uri EVENTS_URI = Uri.parse(first.googleCalendarId);
			ContentResolver cr = c.getContentResolver();
			// The selection is empty, so the row is deleted by the URI alone.
			cr.delete(EVENTS_URI, "", new String[]{});
		}
		for (int row : db.getSeriesIds(first.getId()))
			EventRunnable.cancel(c, row);
		db.close();
	}
	
	/**
	 * The insert flag comes from the caller and is not derived from getId(). It only chooses
	 * between insert and update in the device calendar inside onAfterSave.
	 */
	public void save(Context a, DbAdapter db, boolean insert) {
		onSave(a);
		if (getId() > 0)
			db.updateEvent(this);
		else
			db.insertEvent(this);
	   	// The alarm is cancelled after the write, using the id the row has once the insert or
	   	// update is done.
	   	EventRunnable.cancel(a, getId());
	   	db.commitPendingItems(getId());
		onAfterSave(a, insert);
		ContentValues cv = getContentValues();
		// Writes the row again by id, because onAfterSave may have just set googleCalendarId after
		// the first write. Without this the device event URI would not be stored.
		db.getDatabase().update("calendar", cv, "id = ?", new String[]{getId()+""});
	}
	
	/**
	 * Gives e.g. "5=Dentist@<date> parentId: 0", for logs.
	 */
	public String toString() {
		return id+"="+name+"@"+date+" parentId: "+parentId;
	}

	private String extraString, track;
	
	public void setExtraString(String extraString) {
		this.extraString = extraString;
	}
	
	public String getExtraString() {
		return extraString;
	}

	public void setExtraInt(int extraInt) {
		this.extraInt = extraInt;
	}
	
	public int getExtraInt() {
		return extraInt;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	/**
	 * Checks run in order and the first failure returns invalidate with its message. Travel events
	 * need a non-empty name. In this else-if chain that branch takes the place of the category,
	 * end-date and recurrence-end checks, so travel events skip all three.
	 */
	@Override
	public boolean validate(Context c) {
		if (date == null)
			return invalidate(c.getResources().getString(R.string.invalid_date));
		else if (macrocategoriaId <= 0)
			return invalidate(c.getResources().getString(R.string.invalid_macro));
		else if (macrocategoriaId == App.ID_VIAGGI) {
			if (name.equals(""))
				return invalidate(c.getResources().getString(R.string.invalid_title));
			} else if (categoriaId <= 0)
				return invalidate(c.getResources().getString(R.string.invalid_cate));
		else if (endDate == null || date.after(endDate))
			return invalidate(c.getResources().getString(R.string.invalid_date_end));
		else if (fineRicorrenza!= null && fineRicorrenza.before(date))
			return invalidate(c.getResources().getString(R.string.invalid_date_rev_end));
		return true;
	}

	/**
	 * Posts an alarm-type EventRunnable for this event. save() itself only cancels alarms and
	 * never calls this.
	 */
	public void scheduleAlarm(Context c) {
		EventRunnable r = new EventRunnable(c);
		r.setType(EventRunnable.TYPE_ALARM);
		r.setEvent(this);
		r.post();
	}
	
	/**
	 * Runs only when the context is a CommonAct with calendar sync enabled. date and endDate must
	 * both be non-null here.
	 */
	@Override
	public void onAfterSave(Context a, boolean insert) {
		super.onAfterSave(a, insert);
		Calendar c = Calendar.getInstance(); c.setTime(date);
		if (a instanceof CommonAct && App.isCalendarSyncEnabled((CommonAct)a)) {
			Calendar cal = Calendar.getInstance();
		    Calendar cal2 = Calendar.getInstance();
		    cal.setTime(getDate());
		    cal2.setTime(getEndDate());
		    // The events URI is the provider base from App plus "events".
		    Uri EVENTS_URI = Uri.parse((App.getCalendarUriBase((CommonAct)a))+"events");
		    ContentResolver cr = a.getContentResolver();
		    ContentValues values = new ContentValues();
		    values.put("calendar_id", 1);
		    values.put("title", name);
		    // A durata of exactly 24*60 = 1440 marks the device event as all-day. Any other value,
		    // including longer ones, does not.
		    values.put("allDay", durata == 24*60 ? 1 : 0);
		    // The same ricorrenza > 1 test as in getFrequencyString, so an empty rule is never
		    // sent.
		    if (ricorrenza > 1)
		    	values.put("rrule", getFrequencyString());
		    values.put("dtstart", cal.getTimeInMillis());
		    values.put("dtend", cal2.getTimeInMillis());
		    values.put("description", note);
		    values.put("hasAlarm", 0);
		    values.put("eventTimezone", TimeZone.getDefault().getID());
			// On insert, the new event's URI string is kept in googleCalendarId. save() writes it
			// back to the row afterwards. An update reaches the device calendar only if a URI was
			// kept earlier.
			if (insert) {
				Uri event = cr.insert(EVENTS_URI, values);
				googleCalendarId = event.toString();
			} else if (googleCalendarId != null && googleCalendarId.length() > 0)
				cr.update(Uri.parse(googleCalendarId), values, "", null);
		}
	}
	
	
	/**
	 * Holds the full content URI string of the mirrored device event, not a bare id.
	 */
	@ColumnName(name="google_calendar_id") private String googleCalendarId; 
	
	public String getGoogleCalendarId() {
		return googleCalendarId;
	}

	public void setGoogleCalendarId(String googleCalendarId) {
		this.googleCalendarId = googleCalendarId;
	}

	private int stored;
	
	public int getStored() {
		return stored;
	}

	public void setStored(int stored) {
		this.stored = stored;
	}

	private String aziendaId, aziendaType;
	
	public String getAziendaId() {
		return aziendaId;
	}
	public Event setAziendaId(String aziendaId) {
		this.aziendaId = aziendaId;
		return this;
	}
	public String getAziendaType() {
		return aziendaType;
	}
	public Event setAziendaType(String aziendaType) {
		this.aziendaType = aziendaType;
		return this;
	}
	
	/**
	 * Builds an RRULE-style string from ricorrenza, e.g. "FREQ=<unit>;INTERVAL=<amount>", with
	 * ";UNTIL=<UTC time>" when fineRicorrenza is set. Values of 1 or less give an empty string,
	 * meaning no recurrence.
	 */
	public String getFrequencyString() {
		String res = "";
		if (ricorrenza > 1) {
			res = "FREQ="+App.getFrequencyUnitById(ricorrenza)+";INTERVAL="+App.getFrequencyAmount(ricorrenza);
			if (fineRicorrenza != null) {
				SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
				utc.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Example: a fineRicorrenza of 10:30:00 local time in a UTC+1 zone is written as
				// "…T093000Z".
				res += ";UNTIL="+utc.format(fineRicorrenza);
			}
		}
		return res;
	}
	
	/**
	 * time is overwritten from date on every onSave, so a value set through setTime lasts only
	 * until the next save.
	 */
	private Date date, time;
	
	@ColumnName(name="end_date") private Date endDate;
	
	@ColumnName(name="fine_ricorrenza") private Date fineRicorrenza;
	
	public int getParentId() {
		return parentId;
	}

	public Event setParentId(int parentId) {
		this.parentId = parentId;
		return this;
	}

	/**
	 * Parses persona by splitting on "___" and then on "[[[". For example "A[[[3___B[[[7" gives
	 * two Selectables, A with id 3 and B with id 7. A null or empty persona gives an empty list.
	 */
	public SearchList<Selectable> getPersone() {
		SearchList<Selectable> res = new SearchList();
		if (persona != null && !persona.equals("")) {
			for (String pf : StringUtils.split(persona, "___")) {
				String[] pparts = StringUtils.split(pf, "[[[");
				res.add(new Selectable().setName(pparts[0])
										.setId(pparts[1]));
			}
		}
		return res;
	}
	/**
	 * The inverse of getPersone. Each entry becomes name + "[[[" + id, and the entries are joined
	 * with "___".
	 */
	public Event setPersone(SearchList<Selectable> ppl) {
		SearchList<String> list = new SearchList();
		for (Selectable s : ppl)
			list.add(s.getName() + "[[["+s.getId());
		persona = StringUtils.implode("___", list);
		return this;
	}
	
	public void onSave(Context a) {
		super.onSave(a);
		// time becomes the same instant as date. date must be non-null here.
		Calendar c = Calendar.getInstance(); c.setTime(date);
		time = c.getTime();
		if (name == null || name.equals(""))
			name = categoria; //fall back to the category name
	}
		
	/**
	 * Two events count as the same day when their dates, in the locale's short date format, are
	 * equal text. Time of day is ignored.
	 */
	public boolean isSameDay(Event ev) {
		return getFormattedDateShort().equals(ev.getFormattedDateShort());
	}
	
	public String getFormattedTime() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		// The locale's short time, hours and minutes, e.g. "14:05" (or "2:05 PM").
		return time != null ? df.format(time) : "";
	}

	public String getFormattedDateShort() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		return date != null ? df.format(date) : "";
	}
	
	public String getFormattedDateLong() {
		// DateFormat.getInstance() gives both date and time in the SHORT style.
		DateFormat df = DateFormat.getInstance();
		return date != null ? df.format(date) : "";
	}
	
	public String getFormattedEndDateLong() {
		DateFormat df = DateFormat.getInstance();
		return endDate != null ? df.format(endDate) : "";
	}
	
	public int getId() {
		return id;
	}

	public Event setId(int id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public Event setName(String name) {
		this.name = name;
		return this;
	}

	public String getAzienda() {
		return azienda;
	}

	public Event setAzienda(String azienda) {
		this.azienda = azienda;
		return this;
	}

	public Date getDate() {
		return date;
	}

	public Event setDate(Date date) {
		this.date = date;
		return this;
	}

	public Date getTime() {
		return time;
	}

	public Event setRicorrenza(int recurrence) {
		this.ricorrenza = recurrence;
		return this;
	}
	
	public int getRicorrenza() {
		return ricorrenza;
	}

	public Event setTime(Date time) {
		this.time = time;
		return this;
	}

	public int getDurata() {
		return durata;
	}

	public Event setDurata(int durata) {
		this.durata = durata;
		return this;
	}

	public int getAlert() {
		return alert;
	}

	public Event setAlert(int alert) {
		this.alert = alert;
		return this;
	}

	public int getMacrocategoriaId() {
		return macrocategoriaId;
	}

	public Event setMacrocategoriaId(int macro) {
		this.macrocategoriaId = macro;
		return this;
	}
	
	public int getCategoriaId() {
		return categoriaId;
	}

	public Event setCategoriaId(int cat) {
		this.categoriaId = cat;
		return this;
	}

	public int getSottocategoriaId() {
		return sottocategoriaId;
	}

	public Event setSottocategoriaId(int sub) {
		this.sottocategoriaId = sub;
		return this;
	}

	public String getMacrocategoria() {
		return macrocategoria;
	}

	public Event setMacrocategoria(String macro) {
		this.macrocategoria = macro;
		return this;
	}

	public String getCategoria() {
		return categoria;
	}

	public Event setCategoria(String cat) {
		this.categoria = cat;
		return this;
	}

	public String getSottocategoria() {
		return sottocategoria;
	}

	public Event setSottocategoria(String sub) {
		this.sottocategoria = sub;
		return this;
	}

	public Event setLuogo(String where) {
		this.luogo = where;
		return this;
	}
	
	public String getLuogo() {
		return luogo;
	}

	public String getNote() {
		return note;
	}

	public Event setNote(String note) {
		this.note = note;
		return this;
	}

	public String getPersona() {
		return persona;
	}

	public Event setPersona(String ppl) {
		this.persona = ppl;
		return this;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Event setEndDate(Date endDate) {
		this.endDate = endDate;
		return this;
	}
	public Date getFineRicorrenza() {
		return fineRicorrenza;
	}
	public Event setFineRicorrenza(Date fineRicorrenza) {
		this.fineRicorrenza = fineRicorrenza;
		return this;
	}

}
