package com.alrorix.myambrogio.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the SQLite file shipped in the assets. The first time a writable handle is requested, the
 * file is copied into the app's databases directory.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ambrogio.sqlite";

    private Context ctx;

    private void writePendingStatements(SQLiteDatabase pSQLiteDatabase) {

    }

    /**
     * Truncates and rewrites the target file with the asset of the same name. Any data already in
     * that file is replaced.
     */
    public void copyDatabase() throws IOException {
        //Open the bundled db in the assets as the input stream
        InputStream myInput = ctx.getAssets().open(DATABASE_NAME);

        // Path of the db file to create
        String outFileName = ctx.getDatabasePath(DATABASE_NAME).getPath();

        // The databases directory may not exist before any database has been opened, and
        // FileOutputStream fails if the parent directory is missing.
        if (!ctx.getDatabasePath(DATABASE_NAME).getParentFile()
                .exists()) {
            ctx.getDatabasePath(DATABASE_NAME).getParentFile()
                    .mkdirs();

        }
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. Each chunk writes only the bytes
        // actually read.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        if (App.DEBUG)
            System.out.println("Database copiato");
    }


    /**
     * Any failure to open the file read-write counts as "no database", not only a missing file,
     * and leads to a fresh copy.
     */
    private boolean doesDatabaseExist() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DATABASE_NAME).getPath(),
                    null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            //database doesn't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * Synchronized so two callers cannot both see the file as missing and copy it at the same
     * time. Returns null if the copy fails.
     */
    @Override
    synchronized public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        if (!doesDatabaseExist()) {
            try {
                // the database is copied from the assets on first access
                copyDatabase();
                // Opened only after the copy, so SQLiteOpenHelper compares the copied file's
                // stored version with DATABASE_VERSION.
                db = super.getWritableDatabase();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("Database Log", " failed to copy correctly. " + ex.getLocalizedMessage());
            }
        } else {
            db = super.getWritableDatabase();
            writePendingStatements(db);
        }
        return db;
    }


    public DbHelper(Context context) {

        // The context is kept for reading assets and for finding the database file path
        // (getDatabasePath).
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(SQLiteDatabase db) {
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String query;
        onCreate(db);
        // The column additions run only when upgrading from version 1. With DATABASE_VERSION at 1,
        // newVersion is never above 1.
        if (oldVersion == 1 && newVersion > 1) {
            query = "ALTER TABLE \"calendar\" ADD COLUMN \"end_date\" DATETIME";
            db.execSQL(query);

            query = "ALTER TABLE \"calendar\" ADD COLUMN \"fine_ricorrenza\" DATETIME";
            db.execSQL(query);
        }
    }

}
