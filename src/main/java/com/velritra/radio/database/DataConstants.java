/*
 * Holds the SQLite table and column names and the CREATE and DROP statements for three tables:
 * downloads, playlist and views. Each table has an autoincrementing u_id key. CREATE_TABLES and
 * DROP_TABLES gather the statements in matching table order so the whole schema can be built or
 * removed in one pass.
 */
package com.velritra.radio.database;

public interface DataConstants {
	
	/**
	 * Offline downloads table, columns , create/drop statements
	 */
	String DOWNLOADS_TABLE_NAME = "downloads";
	String DOWNLOADS_U_ID = "u_id";
	String DOWNLOADS_CAT_ID = "cat_id";
	String DOWNLOADS_PROGRAM_ID = "program_id";
	String DOWNLOADS_PROGRAM_NAME = "program_name";
	String DOWNLOADS_PROGRAM_DESC = "program_desc";
	String DOWNLOADS_THUMBNAIL_URL = "program_thumb";
	/**
	 * The player-URL constant maps to a column named program_image; the playlist table uses the
	 * same pairing.
	 */
	String DOWNLOADS_PLAYER_URL = "program_image";
	/**
	 * Integer download state, written from the status argument of the DownloadDBHandler methods.
	 */
	String DOWNLOADS_STATUS = "status";
	/**
	 * DownloadDBHandler.addDownload always writes 0 here when inserting.
	 */
	String DOWNLOADS_NEW = "new";
	
	/**
	 * The key column is written as the literal u_id, which must stay equal to DOWNLOADS_U_ID
	 * because deletes and reads look it up by that constant.
	 */
	String CREATE_TABLE_DOWNLOADS = "CREATE TABLE "+ DOWNLOADS_TABLE_NAME 
									+"( u_id INTEGER PRIMARY KEY AUTOINCREMENT"
									+", "+ DOWNLOADS_CAT_ID +" TEXT"
									+", "+ DOWNLOADS_PROGRAM_ID +" TEXT"
									+", "+ DOWNLOADS_PROGRAM_NAME +" TEXT"
									+", "+ DOWNLOADS_PROGRAM_DESC +" TEXT"
									+", "+ DOWNLOADS_THUMBNAIL_URL +" TEXT"
									+", "+ DOWNLOADS_PLAYER_URL +" TEXT"
									+", "+ DOWNLOADS_STATUS +" INTEGER"
									+", "+ DOWNLOADS_NEW +" INTEGER"
									+" )";
	String DROP_TABLE_DOWNLOADS = "DROP TABLE IF EXISTS "+ DOWNLOADS_TABLE_NAME;
	
	/**
	 * User specific playlist table, columns, create/drop statements
	 */
	String PLAYLIST_TABLE_NAME = "playlist";
	String PLAYLIST_U_ID = "u_id";
	String PLAYLIST_CAT_ID = "cat_id";
	String PLAYLIST_PROGRAM_ID = "program_id";
	String PLAYLIST_PROGRAM_NAME = "program_name";
	String PLAYLIST_PROGRAM_DESC = "program_desc";
	String PLAYLIST_THUMBNAIL_URL = "program_thumb";
	String PLAYLIST_PLAYER_URL = "program_image";
	
	String CREATE_TABLE_PLAYLIST = "CREATE TABLE "+ PLAYLIST_TABLE_NAME 
			+"( u_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+", "+ PLAYLIST_CAT_ID +" TEXT"
			+", "+ PLAYLIST_PROGRAM_ID +" TEXT"
			+", "+ PLAYLIST_PROGRAM_NAME +" TEXT"
			+", "+ PLAYLIST_PROGRAM_DESC +" TEXT"
			+", "+ PLAYLIST_THUMBNAIL_URL +" TEXT"
			+", "+ PLAYLIST_PLAYER_URL +" TEXT"
			+" )";
	String DROP_TABLE_PLAYLIST = "DROP TABLE IF EXISTS "+ PLAYLIST_TABLE_NAME;
	
	/*
	 *Table Views
	 **/
	String VIEWS_TABLE_NAME = "views";
	String VIEWS_U_ID = "u_id";
	String VIEWS_START = "start";
	String VIEWS_STOP = "stop";
	String VIEWS_PROG_ID = "prog_id";
	String VIEWS_TYPE = "type";
	String VIEWS_STATUS = "status";
	
	String CREATE_TABLE_VIEWS = "CREATE TABLE "+ VIEWS_TABLE_NAME 
			+"( u_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+", "+ VIEWS_TYPE +" TEXT"
			+", "+ VIEWS_START +" TEXT"
			+", "+ VIEWS_STOP +" TEXT"
			+", "+ VIEWS_PROG_ID +" TEXT"
			+", "+ VIEWS_STATUS +" INTEGER"
			+" )";
	
	String DROP_TABLE_VIEWS = "DROP TABLE IF EXISTS "+ VIEWS_TABLE_NAME;
	
	
	//Adding all at one place
	String CREATE_TABLES[]={CREATE_TABLE_DOWNLOADS, CREATE_TABLE_PLAYLIST, CREATE_TABLE_VIEWS};
	/**
	 * Same table order as CREATE_TABLES; IF EXISTS lets these run on a database that lacks some
	 * tables without failing.
	 */
	String DROP_TABLES[]={DROP_TABLE_DOWNLOADS,DROP_TABLE_PLAYLIST,DROP_TABLE_VIEWS};
}
