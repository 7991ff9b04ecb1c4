/*
 * Reads and writes rows of the "views" table through RadioDBHelper's shared database. getAllViews
 * and getTopView turn cursor rows into ViewsDataObject through fillObject, which reads all six
 * columns as strings. addView writes every column except u_id, deleteView removes rows by u_id,
 * and getTopView returns the row with the lowest ROWID, or null when the table is empty.
 */
package com.velritra.radio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

public class ViewsDBHander {
	
	
	/**
	 * Get all views from table
	 * @param context
	 * @return Vector<ViewsDataObject>
	 */
	
	public static Vector<ViewsDataObject> getAllViews(Context context) {
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		Vector<ViewsDataObject> mVector = new Vector<ViewsDataObject>();
		
		Cursor cursor = db.query("views", null, null, null, null, null, null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty vector is returned rather than null.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			mVector.add(fillObject(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return mVector;
	}
	
	/**
	 * Add view
	 * @param context
	 * @param dataObject
	 * @return unique id
	 */
	
	public static long addView(Context context, ViewsDataObject dataObject) {
		Log.d("ViewsDB", "Adding Views");
		SQLiteDatabase db = RadioDBHelper.getWritableDatabase(context);
		ContentValues viewsValues = new ContentValues();
		viewsValues.put("type", dataObject.getType());
		viewsValues.put("start", dataObject.getStart());
		viewsValues.put("stop", dataObject.getStop());
		viewsValues.put("prog_id", dataObject.getProgId());
		viewsValues.put("status", dataObject.getStatus());
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert("views", null, viewsValues);
	}
	
	/**
	 * Delete view
	 * @param context
	 * @param id
	 * @return number of rows deleted
	 */
	
	public static long deleteView(Context context, String id) {
		SQLiteDatabase db = RadioDBHelper.getWritableDatabase(context);
		// Matches u_id exactly; an id with no matching row deletes nothing and returns 0.
		return db.delete("views", "u_id=? ", new String[] {id});
	}
	
	public static ViewsDataObject getTopView(Context context) {
		ViewsDataObject dObj = null;
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		// The lowest ROWID is normally the oldest row still stored, so repeated add and delete
		// calls use the table like a queue read from its head.
		String selectQuery = "SELECT * FROM views ORDER BY ROWID " +"ASC LIMIT 1";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					dObj = fillObject(cursor);
				} 
			} finally {
				cursor.close();
			}
		}
		return dObj;
	}
	
	/**
	 * Each named column must be in the cursor, or getColumnIndexOrThrow throws
	 * IllegalArgumentException; the caller must already have placed the cursor on a row.
	 */
	private static ViewsDataObject fillObject(Cursor cursor) {
		return new ViewsDataObject(
				cursor.getString(cursor.getColumnIndexOrThrow("u_id")),
				cursor.getString(cursor.getColumnIndexOrThrow("type")),
				cursor.getString(cursor.getColumnIndexOrThrow("start")),
				cursor.getString(cursor.getColumnIndexOrThrow("stop")),
				cursor.getString(cursor.getColumnIndexOrThrow("prog_id")),
				cursor.getString(cursor.getColumnIndexOrThrow("status")));
	}
}
