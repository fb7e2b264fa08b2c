/*
 * Narrows SQLiteOpenHelper's constructor to a name and a version and passes a null cursor factory,
 * so default cursors are used. Subclasses must implement onCreate and onUpgrade.
 */
package it.ap.baseproject.core;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the named database at the given schema version; subclasses create and upgrade it.
 * BaseDbAdapter opens and closes its connections through it.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

	public BaseDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

}
