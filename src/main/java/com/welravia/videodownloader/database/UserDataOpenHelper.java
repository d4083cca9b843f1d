/*
 * Defines the SQLite schema for a local database file with three tables: a comments table holding
 * an id, name and url, and two tables of the same shape for favorites and history that hold a
 * name, a time value, a thumbnail url, a url and a subtitle path. SQLiteOpenHelper calls onCreate
 * the first time the file is opened, and calls onUpgrade when DATABASE_VERSION is higher than the
 * version stored in the file. The column constants are public so that the store class builds its
 * queries from the same names.
 */
package com.welravia.videodownloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDataOpenHelper extends SQLiteOpenHelper {

	public static final String TABLE_COMMENTS = "comments";

	// Table constants for video info
	public static final String COLUMN_STREAM_ID = "_id"; 
	public static final String COLUMN_STREAM_NAME = "stream_name"; 
	public static final String COLUMN_STREAM_URL = "stream_url";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_TIME = "favouratetime";
	public static final String COLUMN_THUMB_URL = "THUMBURL";
	public static final String COLUMN_URL = "URL";
	public static final String COLUMN_SUBTITLE_PATH = "FAV_SUBTITLE_PATH";


	private static final String DATABASE_NAME = "commments.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops all three tables and
	 * everything stored in them.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_FAVORATE = "Favorate";
	public static final String TABLE_FAVORATE_HISTORY = "History";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_COMMENTS + "( " + COLUMN_STREAM_ID
			+ " int primary key, " + COLUMN_STREAM_NAME + " text not null, "
			+ COLUMN_STREAM_URL + " text not null);";


	/**
	 * The id is declared as "int primary key", not "INTEGER PRIMARY KEY", so in SQLite it is a
	 * unique column apart from the rowid. The favorites and history tables list identical columns,
	 * and UserDataStore reads both with the one favoriteColumns projection.
	 */
	private static final String DATABASE_CREATE_FAVORATE = "create table "
			+ TABLE_FAVORATE + "( " 
			+ COLUMN_STREAM_ID + " int primary key, " 
			+ COLUMN_NAME + " text not null, "  
			+ COLUMN_TIME + " long, " 
			+ COLUMN_THUMB_URL + " text, " 
			+ COLUMN_URL + " text not null, "
			+ COLUMN_SUBTITLE_PATH + " text"
			+ ");";
	

	private static final String DATABASE_CREATE_HISTORY = "create table "
			+ TABLE_FAVORATE_HISTORY + "( " 
			+ COLUMN_STREAM_ID + " int primary key, " 
			+ COLUMN_NAME + " text not null, "  
			+ COLUMN_TIME + " long, " 
			+ COLUMN_THUMB_URL + " text, " 
			+ COLUMN_URL + " text not null, "
			+ COLUMN_SUBTITLE_PATH + " text"
			+ ");";

	public UserDataOpenHelper(Context context) {
		// Passing a null cursor factory makes queries return the default Cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE_FAVORATE);
		database.execSQL(DATABASE_CREATE_HISTORY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORATE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORATE_HISTORY);
		// Recreating the tables right after the drops leaves an empty schema at the new version,
		// so no rows carry over from the old file.
		onCreate(db);
	}

}
