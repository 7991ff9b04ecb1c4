/*
 * Static helpers that read and write the downloads table through RadioDBHelper. Updates and
 * lookups match rows by the pair of category id and program id, but deletes match by u_id. Reads
 * turn each row into a DownloadDataObject through fillObject. Every query walks its cursor from
 * first to after-last and closes it before returning.
 */
package com.velritra.radio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dr.objects.OnDemandProgramObj;
import com.velritra.radio.util.Utils;

import java.util.HashMap;
import java.util.Vector;

public class DownloadDBHandler {

	public static final String TAG = Utils.makeLogTag(DownloadDBHandler.class);

	/**
	 * Inserts a new row with the new flag set to 0 and returns its row id, or -1 if SQLite rejects
	 * the insert. Adding the same category and program twice creates two rows, and reads keyed by
	 * program id then keep only one of them.
	 */
	public static long addDownload(Context context, OnDemandProgramObj program, int status) {
		SQLiteDatabase db = RadioDBHelper.getWritableDatabase(context);
		ContentValues values = new ContentValues();
		values.put(DataConstants.DOWNLOADS_CAT_ID, program.getOdCategoryId());
		values.put(DataConstants.DOWNLOADS_PROGRAM_ID, program.getId());
		values.put(DataConstants.DOWNLOADS_PROGRAM_NAME, program.getName());
		values.put(DataConstants.DOWNLOADS_PROGRAM_DESC, program.getDescription());
		values.put(DataConstants.DOWNLOADS_THUMBNAIL_URL, program.getThumbnail_image_url());
		values.put(DataConstants.DOWNLOADS_PLAYER_URL, program.getPlayer_image_url());
		values.put(DataConstants.DOWNLOADS_STATUS, status);
		values.put(DataConstants.DOWNLOADS_NEW, 0);
		return db.insert(DataConstants.DOWNLOADS_TABLE_NAME, null, values);
	}
	
	/**
	 * Changes only the two URLs and the status of rows matching the program's category id and id;
	 * name, description and the new flag keep their stored values. Returns the number of rows
	 * changed, 0 when none match.
	 */
	public static long updateDownload(Context context, OnDemandProgramObj program, int status) {
		SQLiteDatabase db = RadioDBHelper.getWritableDatabase(context);
		ContentValues values = new ContentValues();
		values.put(DataConstants.DOWNLOADS_THUMBNAIL_URL, program.getThumbnail_image_url());
		values.put(DataConstants.DOWNLOADS_PLAYER_URL, program.getPlayer_image_url());
		values.put(DataConstants.DOWNLOADS_STATUS, status);
		return db.update(DataConstants.DOWNLOADS_TABLE_NAME, values,DataConstants.DOWNLOADS_CAT_ID+"=? AND "+DataConstants.DOWNLOADS_PROGRAM_ID+"=? ", new String[]{program.getOdCategoryId(),program.getId()});
	}
	
	/**
	 * Matches rows the same way as updateDownload but sets only the status; returns the number of
	 * rows changed.
	 */
	public static long updateDownloadStatus(Context context, String catId, String progId, int status) {
		SQLiteDatabase db = RadioDBHelper.getWritableDatabase(context);
		ContentValues values = new ContentValues();
		values.put(DataConstants.DOWNLOADS_STATUS, status);
		return db.update(DataConstants.DOWNLOADS_TABLE_NAME, values, DataConstants.DOWNLOADS_CAT_ID+"=? AND "+DataConstants.DOWNLOADS_PROGRAM_ID+"=? ", new String[]{catId, progId});
	}
	
	/**
	 * Deletes by u_id, the autoincrement key, not by program id; returns the number of rows
	 * removed.
	 */
	public static long deleteDownload(Context context, String d_id) {
		SQLiteDatabase db = RadioDBHelper.getWritableDatabase(context);
		return db.delete(DataConstants.DOWNLOADS_TABLE_NAME, DataConstants.DOWNLOADS_U_ID+"=? ",new String[]{d_id});
	}
	
	/**
	 * Keys the map by program id, so when two rows in the category share a program id the later
	 * cursor row replaces the earlier. Returns an empty map when nothing matches.
	 */
	public static HashMap<String, DownloadDataObject> getProgramsForCat(Context context, String catId) {
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		Cursor cursor = db.query(DataConstants.DOWNLOADS_TABLE_NAME, null, DataConstants.DOWNLOADS_CAT_ID+"=? ", new String[]{catId}, null, null, null);
		cursor.moveToFirst();
		HashMap<String,DownloadDataObject> objects = new HashMap<String, DownloadDataObject>();
		while(!cursor.isAfterLast()){
			DownloadDataObject object = fillObject(cursor);
			objects.put(object.getProgramId(), object);
			cursor.moveToNext();
		}
		cursor.close();
		return objects;
	}
	/**
	 * The array is sized from getCount and each row is stored at its cursor position, so index i
	 * holds the i-th row in query order and no slot is left null.
	 */
	public static DownloadDataObject[] getAllDownloads(Context context) {
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		Cursor cursor = db.query(DataConstants.DOWNLOADS_TABLE_NAME, null, null, null, null, null, null);
		DownloadDataObject objects[] = new DownloadDataObject[cursor.getCount()];
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			objects[cursor.getPosition()] = fillObject(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return objects;
	}

	/**
	 * Returns the program id of every row, duplicates included, since the query has no DISTINCT.
	 */
	public static Vector<String> getDowloadIds(Context context) {
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		Vector<String> dlids = new Vector<String>();
		Cursor cursor = db.query(DataConstants.DOWNLOADS_TABLE_NAME, new String[]{DataConstants.DOWNLOADS_PROGRAM_ID}, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			dlids.add(cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.DOWNLOADS_PROGRAM_ID)));
			cursor.moveToNext();
		}
		cursor.close();
		return dlids;
	}

	/**
	 * True when at least one row has both the category and the program id; the finally block
	 * closes the cursor even though the result is returned inside the try.
	 */
	public static boolean isDownloaded(Context context, String category, String progId) {
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		Cursor cursor= db.query(DataConstants.DOWNLOADS_TABLE_NAME, null, DataConstants.DOWNLOADS_CAT_ID+"=? AND "+DataConstants.DOWNLOADS_PROGRAM_ID+"=?", new String[]{category, progId}, null, null, null);
		try {
			return cursor.getCount()>0;
		} finally {
			cursor.close();
		}
	}
	/**
	 * Reads the cursor's current row, taking u_id as a string; getColumnIndexOrThrow throws if any
	 * named column is absent from the query.
	 */
	private static DownloadDataObject fillObject(Cursor cursor){
		return new DownloadDataObject(cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.DOWNLOADS_U_ID)),
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.DOWNLOADS_CAT_ID)), 
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.DOWNLOADS_PROGRAM_ID)), 
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.DOWNLOADS_PROGRAM_NAME)), 
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.DOWNLOADS_PROGRAM_DESC)), 
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.DOWNLOADS_THUMBNAIL_URL)), 
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.DOWNLOADS_PLAYER_URL)),
				cursor.getInt(cursor.getColumnIndexOrThrow(DataConstants.DOWNLOADS_STATUS)),
				cursor.getInt(cursor.getColumnIndexOrThrow(DataConstants.DOWNLOADS_NEW)));
	}
	
	/**
	 * Logs every column of every row at debug level, reading each value as a string.
	 */
	public static void printAll(Context context){
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		Cursor cursor = db.query(DataConstants.DOWNLOADS_TABLE_NAME, null, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			for(int i=0; i<cursor.getColumnCount(); i++){
				Log.d(TAG, cursor.getColumnName(i)+" : '"+cursor.getString(i)+"'");
			}
			cursor.moveToNext();
		}
		cursor.close();
	}
}
