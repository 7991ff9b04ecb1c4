/*
 * Keeps one SQLite database for the app, built from DataConstants.CREATE_TABLES when it is first
 * created. When the stored schema version is lower than DATABASE_VERSION, every table in
 * DROP_TABLES is dropped and the full create runs again, so stored rows are lost rather than
 * migrated. The static accessors create a single shared helper on first use, and all later
 * readable or writable handles come from it.
 */
package com.velritra.radio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens velritra.db at schema version 5. The static methods share one helper for the whole process.
 */
public class RadioDBHelper extends SQLiteOpenHelper {
	
	public static final int DATABASE_VERSION =5;
	public static final String DATABASE_NAME = "velritra.db";
	/**
	 * Shared by both static accessors and created by whichever runs first; the context passed on
	 * any later call is ignored.
	 */
	private static RadioDBHelper helper = null;
	
	public RadioDBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		for(int i=0;i<DataConstants.CREATE_TABLES.length;i++) {
			sqLiteDatabase.execSQL(DataConstants.CREATE_TABLES[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// There is no step-by-step migration: every upgrade, from any older version, drops all
		// tables and then calls onCreate.
		for(int j=0;j<DataConstants.DROP_TABLES.length;j++) {
			sqLiteDatabase.execSQL(DataConstants.DROP_TABLES[j]);
		}
		onCreate(sqLiteDatabase);
	}
	
	public static SQLiteDatabase getWritableDatabase(Context context) {
	       if (helper == null) {
	    	   helper = new RadioDBHelper(context);
	       }
	       return helper.getWritableDatabase();
	}
	
	public static SQLiteDatabase getReadableDatabase(Context context) {
	       if (helper == null) {
	    	   helper = new RadioDBHelper(context);
	       }
	       return helper.getReadableDatabase();
	}
}
