/*
 * Wraps the app's SQLite database, which holds the tables calendar, shopping,
 * shopping_custom_items, contacts and azienda. Callers must call open() before any query and
 * close() afterwards; every method works on the shared database field. A recurring event is stored
 * as one top-level row with parent_id 0 plus child rows whose parent_id is that row's id.
 * insertEvent and updateEvent rebuild the children through insertRecurrence, and deleteEvent
 * removes a whole series and queues a server-side delete. The stored column marks rows already
 * sent to the server, and getNonStoredEvent(s) reads it. backup() copies the database file to
 * external storage.
 */
package com.alrorix.myambrogio.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.Family;
import com.alrorix.myambrogio.bean.Friend;
import com.alrorix.myambrogio.bean.PendingAction;
import com.alrorix.myambrogio.bean.ShoppingItem;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.utils.DateUtils;
import it.ap.baseproject.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DbAdapter {

	private static final String LOG_TAG = DbAdapter.class.getSimpleName();

	/**
	 * Stays null until open() is called; after that it holds the writable database from the
	 * helper.
	 */
	private SQLiteDatabase database;
	private DbHelper dbHelper;
	private Context context;

	public DbAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Hands out the raw database, so callers such as the backup service can run their own SQL on
	 * it.
	 */
	public SQLiteDatabase getDatabase(){
		return this.database;
	}

	/**
	 * Counts every calendar row, so each child row of a recurring series counts as one.
	 */
	public int countEvents() {
		String query = "select count(*) from calendar";
		Cursor c = database.rawQuery(query,new String[]{});
		int res = 0;
		if (c.moveToNext()) {
			res = c.getInt(0);
		}

		c.close();

		return res;
	}
	
	
	
	/**
	 * A new helper is made on each call. An open database reference is kept; a closed one is
	 * reopened, so open() after close() works again.
	 */
	public DbAdapter open() throws SQLException {
		// The helper is replaced on every call, and close() closes only the latest one.
		dbHelper = new DbHelper(context);
		if(database == null || !database.isOpen()){	
			database = dbHelper.getWritableDatabase();
		}
		
		return this;
	}


	
	public void insertPreset(String date,String title, Selectable family){
		// The shorter overloads pass null for the missing category and subcategory, and the full
		// method skips null ones.
		insertPreset(date,title, family,null);
	}
	
	public void insertPreset(String date,String title, Selectable family, Selectable category){
		insertPreset(date,title, family,category,null);
	}
	
	public void insertPreset(String date,String title, Selectable family, Selectable category, Selectable subCategory){
		Date d = DateUtils.toDate(date);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar.HOUR is the 12-hour field, so a date parsed at midnight becomes 10:00.
		c.set(Calendar.HOUR, 10);
		Event e = new Event();
		e.setDate(c.getTime());
		e.setName(title);
		// A preset is marked stored = 1, so the backup never uploads it; its durata is 60*24 =
		// 1440.
		e.setStored(1);
		e.setAlert(1);
		e.setDurata(60*24);
		e.setMacrocategoria(family.getName());
		e.setMacrocategoriaId(family.getIdInt());
		if(category != null){
			e.setCategoria(category.getName());
			e.setCategoriaId(category.getIdInt());
		}
		if(subCategory != null){
			e.setSottocategoria(subCategory.getName());
			e.setSottocategoriaId(subCategory.getIdInt());
		}
		
		// Presets go through insertEvent, so any recurrence rows are created for them as well.
		this.insertEvent(e);
		
	}

	public void close() {
		// Only the helper is closed; the database field keeps its reference, and open() sees it as
		// closed and reopens it.
		dbHelper.close();
	}

	public String parseText(String s){
		return s;
	}

	
	public void insertRecurrence(Event e){
		//cancello le ricorrenze precedenti relative all'evento
		database.delete("calendar","parent_id = ?",new String[] {""+e.getId()});
		int id = e.getId();
		// App.getRecurrences gives every date of the series; the date equal to the event's own
		// start is skipped below, because the parent row already covers it.
		List<Date> dates = App.getRecurrences(e);
		if(e.getEndDate() == null){
			e.setEndDate(e.getDate());
		}
		// diff is the event's length. For example, a start at 10:00 and an end at 12:00 give
		// 7200000 ms, so a child starting at date d ends at d plus two hours.
		long diff = e.getEndDate().getTime() - e.getDate().getTime();
		Date start = e.getDate(), end = e.getEndDate(), time = e.getTime();
		int parent = e.getParentId();
		for(Date d : dates){
			if(!e.getDate().equals(d)){
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				// diff is added as a long, so spans longer than about 24.8 days hold too.
				c.setTimeInMillis(c.getTimeInMillis() + diff);
				e.setEndDate(c.getTime());
				// Each child is written from the same Event object, changed in place, so the
				// fields not reset here, such as name, category and stored, are copied from the
				// parent.
				e.setId(0);
				e.setDate(d).setTime(d);
				e.setParentId(id);
				database.insert("calendar",null, e.getContentValues());
			}
		}
		// the caller's event gets its own id, dates and time back
		e.setId(id).setDate(start).setEndDate(end).setTime(time).setParentId(parent);
	}

	/**
	 * Ids of the series whose first row is parent, that row included.
	 */
	public List<Integer> getSeriesIds(int parent){
		List<Integer> res = new ArrayList<Integer>();
		Cursor c = database.rawQuery("select id from calendar where id = ? or parent_id = ?", new String[]{""+parent, ""+parent});
		while (c.moveToNext()) {
			res.add(c.getInt(0));
		}
		c.close();
		return res;
	}

	public boolean deleteAzienda(Azienda a){
		SQLiteDatabase db = this.database;
		// Returns true only if at least one row with that id was removed.
		int i = db.delete("azienda", "id = ? ",new String[]{""+a.getId()});
		return i > 0;
	}
	
	
	public boolean deleteEvent(Event e){
		String action = PendingAction.DELETE_EVENT;
		SQLiteDatabase db = this.database;
		
		// Deleting a child deletes the whole series. For example, a row with parent_id 7 removes
		// row 7 and every row whose parent_id is 7, and queues "7" for the server.
		if(e.getParentId() > 0){
			App.addPendingAction(context, action, ""+e.getParentId());
			return db.delete("calendar", "id = ? or parent_id = ?",new String[] {""+e.getParentId(),""+e.getParentId()}) > 0;	
		}else{
			App.addPendingAction(context, action, ""+e.getId());
			return db.delete("calendar", "id = ? or parent_id = ?",new String[] {""+e.getId(),""+e.getId()}) > 0;	
		}
		
		
	}

	
	/**
	 * insert returns -1 on failure, and that becomes the event's id. insertRecurrence then adds the
	 * series' other rows.
	 */
	public Event insertEvent(Event e){
		SQLiteDatabase db = this.database;
		ContentValues values = e.getContentValues();
		int id = (int) db.insert("calendar",null, values);

		e.setId(id);
		insertRecurrence(e);
		return e;
	}
	
	public Azienda insertAzienda(Azienda a){
		SQLiteDatabase db = this.database;
		ContentValues values = a.getContentValues();
		int id = (int) db.insert("azienda",null, values);
		a.setId(id);
		return a;
	}

	public Event getBirthday(String fbid, int macroId) {
		SQLiteDatabase db = this.database;
		// Only top-level rows are searched, and the first row matching both extra_string and
		// macrocategoria_id is returned, or null if none matches.
		String query = "select * from calendar where parent_id = 0 and extra_string = ? and macrocategoria_id = ?";
		Cursor c = db.rawQuery(query,new String[]{fbid,macroId+""});
		Event e = null;
		if (c.moveToNext()) {
			e = new Event();
			e.fill(c);
		}
		c.close();
		return e;
	}
	
	public SearchList<Azienda> getAziende() {
		SQLiteDatabase db = this.database;
		SearchList<Azienda> res = new SearchList<Azienda>();
		String query = "select * from azienda order by name";

		Cursor c = db.rawQuery(query,new String[]{});

		while (c.moveToNext()) {
			Azienda i = new Azienda();
			i.fill(c);
			res.add(i);
		}
		c.close();
		return res;
	}

	public Azienda updateAzienda(Azienda e){
		SQLiteDatabase db = this.database;
		ContentValues values = e.getContentValues();
		db.update("azienda", values, "id = " + e.getId(),new String[]{});
		return e;
	}

	
	public SearchList<Event> getEventInRange(Date a, Date b) {
		SearchList<Event> res = new SearchList<Event>();
		// The bounds are strict, so rows dated exactly at a or at b are left out.
		String query = "SELECT * FROM calendar where date > ? and date < ?";
		Cursor c = database.rawQuery(query, new String[]{App.formatDateDbSelectLong(a),App.formatDateDbSelectLong(b)}); 
		while (c.moveToNext()) {
			Event i = new Event();
			i.fill(c);
			res.add(i);
		}
		c.close();
		return res;
	}
	
	public Event getEventFromGoogle(String googleId){
		String query = "SELECT * FROM calendar where google_calendar_id = ?";
		Event i = null;
		Cursor c = database.rawQuery(query, new String[]{googleId}); 
		// When several rows share the same google id, the last row read is the one returned.
		while (c.moveToNext()) {
			i = new Event();
			i.fill(c);
		}
		c.close();
		return i;
	}
	
	public SearchList<Event> getSoonEvents() {
		SearchList<Event> res = new SearchList<Event>();
		// The date column is compared with SQLite's date('now'), which is today's date in UTC as
		// text.
		String query = "SELECT * FROM calendar where date > date('now')";
		Cursor c = database.rawQuery(query, new String[]{}); 
		while (c.moveToNext()) {
			Event i = new Event();
			i.fill(c);
			res.add(i);
		}
		c.close();
		return res;
	}

	public Event updateEvent(Event e){
		SQLiteDatabase db = this.database;

		// stored is reset before the values are taken, so the edited row is sent again on the next
		// backup. Children are then deleted and rebuilt from the updated event.
		e.setStored(0);
		ContentValues values = e.getContentValues();
		
		// Rows whose parent_id is this event's id are removed before the parent is updated.
		db.delete("calendar","parent_id = "+e.getId(),new String[]{});

		db.update("calendar", values, "id = " + e.getId(),new String[]{});
		
		insertRecurrence(e);
		
		return e;
	}

	/**
	 * Shopping rows with event_id 0 are the ones not yet tied to an event; this gives them all the
	 * given event's id, and deletePendingItems removes them instead.
	 */
	public void commitPendingItems(int eventId){
		ContentValues values = new ContentValues();
		values.put("event_id", eventId);
		database.update("shopping", values, "event_id = 0",new String[]{});
	}
 
	public ShoppingItem updateShoppingItem(ShoppingItem item){
		SQLiteDatabase db = this.database;
		ContentValues values = item.getContentValues();
		db.update("shopping", values, "id = " + item.getId(),new String[]{});
		return item;
	}
	
	public Selectable addCustomItem(String name, int category){
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("category", category);
		// The new row id becomes the Selectable's id as text; insert returns -1 on failure, so
		// that value would be the id.
		return new Selectable().setId(""+database.insert("shopping_custom_items", null, values)).setName(name).setExtraInt(category);
	}


	public SearchList<Selectable> getCustomItems(int category){
		SearchList<Selectable> res = new SearchList<Selectable>();
		String query = "select * from shopping_custom_items where category = ? order by name";

		Cursor c = database.rawQuery(query,new String[]{category+""});
		
		while (c.moveToNext()) {
			Selectable i = new Selectable();
			i.fill(c);
			res.add(i);
		}
		c.close();
		return res;
	}


	public ShoppingItem insertShoppingItem(ShoppingItem item){
		SQLiteDatabase db = this.database;
		ContentValues values = item.getContentValues();
		int id = (int) db.insert("shopping",null, values);
		item.setId(id);
		return item;
	}
	
	public Friend insertFriend(Friend item){
		SQLiteDatabase db = this.database;
		ContentValues values = item.getContentValues();
		int id = (int) db.insert("contacts",null, values);
		item.setId(id);
		// A new friend is synced right after the insert, using its new row id.
		item.sync(context);
		return item;
	}
	
	public Friend editFriend(Friend item){
		SQLiteDatabase db = this.database;
		ContentValues values = item.getContentValues();
		db.update("contacts", values, "id = " + item.getId(),new String[]{});
		return item;
	}


	public void removetShoppingItemByItemId(int event,int item){
		// Only rows matching both the item id and the event id are removed.
		database.delete("shopping", "item_id = "+item+" and event_id = "+event, new String[]{});
	}


	/**
	 * Turns the argument list into an array; a null or empty list gives an empty array, so
	 * rawQuery binds nothing.
	 */
	private String[] getArgs(ArrayList<String> args){
		String argsArray[] = {};
		if(args != null && args.size() != 0){
			argsArray = new String[args.size()];
			int counter = 0;
			for(String s : args){
				argsArray[counter++] = s;
			}
		}
		return argsArray;
	}
	
	
	public ArrayList<Event> getEvents(Family fam) {
		return getEvents(null, fam);
	}

	public ArrayList<Event> getEvents(Date d) {
		return getEvents(d, null);
	}

	public ArrayList<Event> getEvents() {
		return getEvents(null,null);
	}
	
	public void deleteFriend(int id){
		// A Friend carrying only the id and the remove flag is synced before the local row is
		// deleted.
		new Friend().setId(id).setRemove(1).sync(context);
		database.delete("contacts","id = "+id,new String[]{});
	}
	
	public void deleteShoppingItem(int id){
		database.delete("shopping","id = "+id,new String[]{});
	}
	
	public void deletePendingItems(){
		SQLiteDatabase db = this.database;
		db.delete("shopping","event_id = 0",new String[]{});
	}

	public SearchList<ShoppingItem> getEventItems(int event){
		SQLiteDatabase db = this.database;
		SearchList<ShoppingItem> res = new SearchList<ShoppingItem>();
		String query = "select * from shopping where event_id = ? order by item";

		Cursor c = db.rawQuery(query,new String[]{event+""});

		while (c.moveToNext()) {
			ShoppingItem i = new ShoppingItem();
			i.fill(c);
			res.add(i);
		}
		c.close();
		return res;
	}


	
	public ArrayList<Event> getEventsForList(Family fam) {
		SQLiteDatabase db = this.database;
		ArrayList<Event> res = new ArrayList<Event>();
		String query = "select * from calendar ";

		ArrayList<String> args = new ArrayList<String>();

		query += "where date between ? and ? ";
		Calendar cal = Calendar.getInstance();
		// The window runs from yesterday to 30 days after today: on the 10th of a 31-day month, -1
		// gives the 9th and +31 gives the 9th of the next month.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		args.add(App.formatDateDbSelect(cal.getTime()));
		cal.add(Calendar.DAY_OF_MONTH, 31);
		args.add(App.formatDateDbSelect(cal.getTime()));


		// The family filter is added only when App.isFilterable accepts the family.
		if (App.isFilterable(fam)) {
			query += " AND macrocategoria_id = ? ";
			args.add("" + fam.getId());
		}

		query += " order by date";
		Cursor c = db.rawQuery(query,getArgs(args));

		while (c.moveToNext()) {
			Event e = new Event();
			e.fill(c);
			res.add(e);
		}
		c.close();
		return res;
	}


	public ArrayList<Event> getEventsCategory(Date d,int category) {
		SQLiteDatabase db = this.database;
		ArrayList<Event> res = new ArrayList<Event>();
		// The category is joined into the SQL text directly, while the day bounds are bound as
		// arguments.
		String query = "select * from calendar where macrocategoria_id = "+category;

		if (d != null) {
			query += " and date between ? and ? ";
		}
		
		query += " order by time";

		ArrayList<String> args = new ArrayList<String>();
		if (d != null) {
			args.add(App.formatDateDbSelect(d));
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			// The window is day d through the following day, and BETWEEN includes both ends.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			args.add(App.formatDateDbSelect(cal.getTime()));
		}
		

		Cursor c = db.rawQuery(query,getArgs(args));

		while (c.moveToNext()) {
			Event e = new Event();
			e.fill(c);
			res.add(e);
		}
		c.close();
		return res;
	}

	public Event getEvent(int id) {
		SQLiteDatabase db = this.database;
		// Returns null when no row has this id.
		String query = "select * from calendar where id = " + id;
		Cursor c = db.rawQuery(query,new String[]{});
		Event e = null;
		if (c.moveToNext()) {
			e = new Event();
			e.fill(c);
		}

		c.close();

		return e;
	}
	
	public Azienda getAzienda(int id) {
		SQLiteDatabase db = this.database;
		String query = "select * from azienda where id = " + id;
		Cursor c = db.rawQuery(query,new String[]{});
		Azienda e = null;
		if (c.moveToNext()) {
			e = new Azienda();
			e.fill(c);
		}

		c.close();

		return e;
	}

	public void empty() {
		boolean chiudi = false;
		// If the database was closed, it is opened only for the wipe and closed again afterwards;
		// a database that was already open stays open.
		if(!database.isOpen()){
			chiudi = true;
			this.open();
			
		}
		database.execSQL("delete from calendar");
		database.execSQL("delete from shopping");
		// Removing the SQLITE_SEQUENCE rows resets the AUTOINCREMENT counters of both tables, so
		// new ids start again from 1.
		database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='calendar'");
		database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='shopping'");
		
		if(chiudi){
			this.close();
		}
	}


	public void backup(){
		String inFileName = context.getDatabasePath("ambrogio" + ".sqlite").getPath();
		File dbFile = new File(inFileName);
		FileInputStream fis;
		try {
			fis = new FileInputStream(dbFile);
			// Dated copy on external storage
			Calendar c = Calendar.getInstance();
			// Calendar.MONTH is zero-based, so January shows as 0 in the file name.
			String date = c.get(Calendar.YEAR)+"_"+c.get(Calendar.MONTH)+"_"+c.get(Calendar.DAY_OF_MONTH);
			File outDir = context.getExternalFilesDir(null);
			// getExternalFilesDir returns null when external storage is not available; the input
			// stream is then closed and no copy is made.
			if (outDir == null) {
				fis.close();
				return;
			}
			File outFile = new File(outDir, "ambrogio" + date + ".sqlite");
			
			OutputStream output = new FileOutputStream(outFile);
			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1 KB blocks until read returns -1 at the end of the file.
			while ((length = fis.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			// Close the streams
			output.flush();
			output.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public SearchList<Event> getNonStoredEvents() {
		SQLiteDatabase db = this.database;
		// Only top-level rows are listed, and a stored value that is null counts as not sent.
		String query = "select * from calendar where parent_id = 0 and (stored is null or stored = 0)";

		SearchList<Event> res = new SearchList<Event>();

		Cursor c = db.rawQuery(query,getArgs(null));

		while (c.moveToNext()) {
			Event e = new Event();
			e.fill(c);
			res.add(e);
		}

		c.close();
		return res;
	}
	
	public Event getNonStoredEvent() {
		SQLiteDatabase db = this.database;
		// "limit 0,1" returns at most one row, so the loop below fills at most one event.
		String query = "select * from calendar where parent_id = 0 and (stored is null or stored = 0) limit 0,1";

		Event e = null;

		Cursor c = db.rawQuery(query,getArgs(null));

		while (c.moveToNext()) {
			e = new Event();
			e.fill(c);
		}
		c.close();
		return e;
	}
	
	

	public ArrayList<Event> getEvents(Date d, Family family) {
		SQLiteDatabase db = this.database;
		ArrayList<Event> res = new ArrayList<Event>();
		String query = "select * from calendar ";

		ArrayList<String> where = new ArrayList<String>();
		ArrayList<String> args = new ArrayList<String>();
		
		if (d != null) {
			where.add("date between ? and ?");
			args.add(App.formatDateDbSelect(d));
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			args.add(App.formatDateDbSelect(cal.getTime()));
		}
		// Each condition that applies adds one WHERE part and its arguments, in the same order as
		// the placeholders.
		if (App.isFilterable(family)) {
			where.add("macrocategoria_id = ?");
			args.add("" + family.getId());
		}
		
		
		if(where.size() > 0){
			// The parts are joined with AND; when there are no parts, the query selects every row.
			query = new StringBuilder(query).append(" WHERE ").append(StringUtils.implode(" AND ", where)).toString();
		}
		
		query = new StringBuilder(query).append(" order by time").toString();

		Cursor c = db.rawQuery(query,getArgs(args));

		while (c.moveToNext()) {
			Event e = new Event();
			e.fill(c);
			res.add(e);
		}

		c.close();

		return res;
	}
	
	public SearchList<Friend> getFriends() {
		

		SearchList<Friend> res = new SearchList<Friend>();
		String query = "select * from contacts order by name";

		Cursor c = database.rawQuery(query,getArgs(null));

		while (c.moveToNext()) {
			Friend e = new Friend();
			e.fill(c);
			res.add(e);
		}

		c.close();

		return res;
	}


	/**
	 * An empty where gives " WHERE " plus the condition; otherwise " AND " and the condition are
	 * appended.
	 */
	private String appendWhere(String and,String where){
		if (where.equals("")) {
			where +=  " WHERE " ;
		} else {
			where += " AND "  ;
		}
		return where+and;
	}

}
