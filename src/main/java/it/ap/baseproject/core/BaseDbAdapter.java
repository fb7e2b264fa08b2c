/*
 * Wraps a SQLite helper to open the writable database and save Bean objects, choosing between
 * update and insert from the bean's id. open must run before getDatabase returns a database, while
 * store opens and closes it by itself when needed.
 */
package it.ap.baseproject.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import it.ap.baseproject.beans.Bean;
import it.ap.baseproject.utils.ReflectUtils;

import java.lang.reflect.Field;

public class BaseDbAdapter<T extends BaseDbHelper>
{
	private static final String LOG_TAG = BaseDbAdapter.class.getSimpleName();

	protected SQLiteDatabase database;
	protected T dbHelper;
	protected Context context;

	public BaseDbAdapter(Context ctx, T dbHelper)
	{
		context = ctx;
		this.dbHelper = dbHelper;
	}	
	
	public SQLiteDatabase getDatabase()
	{
		return database;
	}
	
	public BaseDbAdapter<T> open() throws SQLException
	{
		database = this.dbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * An id above zero updates that row and returns true whatever the row count. Otherwise the
	 * bean is inserted, and its id field receives the new row id. A database that was not already
	 * open is opened here and closed before returning.
	 */
	public boolean store(Bean bean)
	{
		boolean res = false;
		boolean opened = database != null && database.isOpen();
		
		if (!opened)
		{
			open();
		}
		
		ContentValues cv = bean.getContentValues();
		
		int id = bean._getId();
		
		if (id > 0)
		{
			// do an update for store an existing record

			database.update(bean._getTable(), cv, " id = ?", new String[] { id + "" });
		
			res = true;
		}
		else
		{
			// insert new record

			int nid = (int) database.insert(bean._getTable(), null, cv);
			
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
			// stored.
			if (nid > 0)
			{
				// get reference of id property
				
				Field idField = ReflectUtils.getField("id", bean.getClass());
				
				if (idField != null)
				{        
					try
					{
						idField.setAccessible(true);
						idField.set(bean, nid);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				
				res = true;
			}
		}
		
		if (!opened)
		{
			close();
		}		
		
		return res;
	}
	
	public void close()
	{
		dbHelper.close();
	}
	
	/**
	 * prepara una stringa per la query
	 */
	public String parseText(String text)
	{
		return text;
	}
	
	/**
	 * aggiunge una condizione alla query controllandone la sintassi
	 * 
	 * @param  	clause  condizione da aggiungere alla query
	 */
	private String appendWhere(String clause, String where)
	{
		where = where.equals("") ?
				where + " WHERE " :
					where + " AND ";
				where += clause;
				
				// Example: starting from "", adding "a = 1" gives " WHERE a = 1", and adding "b =
				// 2" to that gives " WHERE a = 1 AND b = 2".
				return where;
	}
}
