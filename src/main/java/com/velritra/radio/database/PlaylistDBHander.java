/*
 * Static helpers over the playlist table, like the downloads helpers but without status or new
 * columns. A row can be added either from an on-demand program with an explicit category or from a
 * stored download, which lets a downloaded item be copied into the playlist. Removal matches by
 * u_id, and reads build PlaylistDataObject instances through fillObject.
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

public class PlaylistDBHander {
	
	public static final String TAG = Utils.makeLogTag(PlaylistDBHander.class);

	/**
	 * The category comes from the argument rather than from the program object, unlike
	 * DownloadDBHandler.addDownload. Returns the new row id or -1 if the insert fails; an existing
	 * entry for the same program is not checked.
	 */
	public static long addPlaylist(Context context, String category, OnDemandProgramObj program) {
		SQLiteDatabase db = RadioDBHelper.getWritableDatabase(context);
		ContentValues values = new ContentValues();
		values.put(DataConstants.PLAYLIST_CAT_ID, category);
		values.put(DataConstants.PLAYLIST_PROGRAM_ID, program.getId());
		values.put(DataConstants.PLAYLIST_PROGRAM_NAME, program.getName());
		values.put(DataConstants.PLAYLIST_PROGRAM_DESC, program.getDescription());
		values.put(DataConstants.PLAYLIST_THUMBNAIL_URL, program.getThumbnail_image_url());
		values.put(DataConstants.PLAYLIST_PLAYER_URL, program.getPlayer_image_url());
		return db.insert(DataConstants.PLAYLIST_TABLE_NAME, null, values);
	}
	
	/**
	 * Copies a download's fields into a new playlist row; the download's u_id, status and new flag
	 * are not carried over, and the playlist row gets its own u_id.
	 */
	public static long addPlaylist(Context context, DownloadDataObject program) {
		SQLiteDatabase db = RadioDBHelper.getWritableDatabase(context);
		ContentValues values = new ContentValues();
		values.put(DataConstants.PLAYLIST_CAT_ID, program.getCatId());
		values.put(DataConstants.PLAYLIST_PROGRAM_ID, program.getProgramId());
		values.put(DataConstants.PLAYLIST_PROGRAM_NAME, program.getProgramName());
		values.put(DataConstants.PLAYLIST_PROGRAM_DESC, program.getProgramDesc());
		values.put(DataConstants.PLAYLIST_THUMBNAIL_URL, program.getProgThumbnail());
		values.put(DataConstants.PLAYLIST_PLAYER_URL, program.getProgImage());
		return db.insert(DataConstants.PLAYLIST_TABLE_NAME, null, values);
	}
	
	/**
	 * Expects the playlist row's u_id, which is separate from the u_id of any download the row was
	 * copied from.
	 */
	public static long deleteFromPlaylist(Context context, String u_id) {
		SQLiteDatabase db = RadioDBHelper.getWritableDatabase(context);
		return db.delete(DataConstants.PLAYLIST_TABLE_NAME, DataConstants.PLAYLIST_U_ID + "=? ",new String[]{u_id});
	}
	
	/**
	 * The map is keyed by program id, so a program listed twice in one category appears once, as
	 * the later cursor row.
	 */
	public static HashMap<String, PlaylistDataObject> getProgramsForCat(Context context, String catId) {
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		Cursor cursor = db.query(DataConstants.PLAYLIST_TABLE_NAME, null, DataConstants.PLAYLIST_CAT_ID + "=? ", new String[]{catId}, null, null, null);
		cursor.moveToFirst();
		HashMap<String,PlaylistDataObject> objects = new HashMap<String, PlaylistDataObject>();
		while(!cursor.isAfterLast()) {
			PlaylistDataObject object = fillObject(cursor);
			objects.put(object.getProgramId(), object);
			cursor.moveToNext();
		}
		cursor.close();
		return objects;
	}

	/**
	 * Returns every playlist row in query order, or an empty Vector when the table has none.
	 */
	public static Vector<PlaylistDataObject> getAllPlaylist(Context context) {
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		Vector<PlaylistDataObject> objects = new Vector<PlaylistDataObject>();
		Cursor cursor = db.query(DataConstants.PLAYLIST_TABLE_NAME, null, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			objects.add(fillObject(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return objects;
	}

	/**
	 * Program ids of all rows, with duplicates kept.
	 */
	public static Vector<String> getPlaylistIds(Context context) {
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		Vector<String> objects = new Vector<String>();
		Cursor cursor = db.query(DataConstants.PLAYLIST_TABLE_NAME, new String[]{DataConstants.PLAYLIST_PROGRAM_ID}, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			objects.add(cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.PLAYLIST_PROGRAM_ID)));
			cursor.moveToNext();
		}
		cursor.close();
		return objects;
	}
	/**
	 * Columns are found by name, so the column order in CREATE_TABLE_PLAYLIST does not affect this
	 * mapping.
	 */
	private static PlaylistDataObject fillObject(Cursor cursor) {
		return new PlaylistDataObject(
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.PLAYLIST_U_ID)),
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.PLAYLIST_CAT_ID)), 
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.PLAYLIST_PROGRAM_ID)), 
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.PLAYLIST_PROGRAM_NAME)), 
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.PLAYLIST_PROGRAM_DESC)), 
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.PLAYLIST_THUMBNAIL_URL)), 
				cursor.getString(cursor.getColumnIndexOrThrow(DataConstants.PLAYLIST_PLAYER_URL)));
	}
	
	/**
	 * Debug dump of every column of every playlist row, each read as a string.
	 */
	public static void listPlaylist(Context context){
		SQLiteDatabase db = RadioDBHelper.getReadableDatabase(context);
		Cursor cursor = db.query(DataConstants.PLAYLIST_TABLE_NAME, null,
				null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int columnCount = cursor.getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				Log.d(TAG, cursor.getColumnName(i) + " : " + cursor.getString(i));
			}
			cursor.moveToNext();
		}
		cursor.close();
	}

}
