/*
 * Reads and writes favorites, history and comment rows through the helper's writable database.
 * Call open before any other method, because database stays null until then, and call close when
 * done. addFavorite and addHistory insert a SavedVideo only if its id is not in the table yet;
 * otherwise they update just its time, so the newest-first favorites query moves an entry that was
 * added again to the top. Cursor rows become SavedVideo or StreamItem objects by position, so the
 * projection arrays and the mapping helpers must keep the same column order.
 */
package com.welravia.videodownloader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welravia.videodownloader.HDVideoPlayerApplication;
import com.welravia.videodownloader.model.SavedVideo;
import com.welravia.videodownloader.model.StreamItem;

import java.util.ArrayList;
import java.util.List;

public class UserDataStore {
	// Database fields 

	private SQLiteDatabase database;
	private UserDataOpenHelper helper;
	/**
	 * Positions 0 to 2 here are the indexes that cursorToComment reads.
	 */
	private String[] commentColumns = { 
			UserDataOpenHelper.COLUMN_STREAM_ID,
			UserDataOpenHelper.COLUMN_STREAM_NAME,
			UserDataOpenHelper.COLUMN_STREAM_URL, };

	/**
	 * The projection order is id 0, name 1, time 2, thumbnail 3, url 4, subtitle 5, and
	 * cursorToSavedVideo reads these indexes.
	 */
	private String[] favoriteColumns = { 
			UserDataOpenHelper.COLUMN_STREAM_ID,
			UserDataOpenHelper.COLUMN_NAME,
			UserDataOpenHelper.COLUMN_TIME,
			UserDataOpenHelper.COLUMN_THUMB_URL,
			UserDataOpenHelper.COLUMN_URL,
			UserDataOpenHelper.COLUMN_SUBTITLE_PATH};
	
	private UserDataStore(Context s){
		helper = new UserDataOpenHelper(s);
	}
	
	/**
	 * Each call builds a new store with its own helper rather than returning a shared one, and it
	 * returns null if construction throws.
	 */
	public static UserDataStore getInstance(){
		try{
			return new UserDataStore(HDVideoPlayerApplication.getAppContext());
		}catch(Exception e){
			return null;
		}
	}

	private SavedVideo cursorToSavedVideo(Cursor cursor) {
		// The constructor takes (id, name, thumb, url, time, subtitle), so time at index 2 is
		// passed fifth and thumbnail and url come from indexes 3 and 4.
		return new SavedVideo(cursor.getInt(0), cursor
				.getString(1), cursor.getString(3), cursor.getString(4),cursor.getLong(2), cursor.getString(5));
	}

	private StreamItem cursorToComment(Cursor cursor) {
		return new StreamItem(cursor.getInt(0), cursor
				.getString(1), cursor.getString(2));
	}

	private int touchHistory(SavedVideo vid){
		ContentValues values = new ContentValues();
		values.put(UserDataOpenHelper.COLUMN_TIME, vid.getTime());
		String[] whereArgs = {String.valueOf(vid.getVideoId())};
		// The id's decimal digits hold no LIKE wildcards, so the pattern matches only that id; the
		// return value is the number of rows whose time changed.
		return database.update(UserDataOpenHelper.TABLE_FAVORATE_HISTORY, values, UserDataOpenHelper.COLUMN_STREAM_ID + " LIKE ?", whereArgs);
	}
	
	private int touchFavorite(SavedVideo vid){
		ContentValues values = new ContentValues();
		values.put(UserDataOpenHelper.COLUMN_TIME, vid.getTime());
		String[] whereArgs = {String.valueOf(vid.getVideoId())};
		return database.update(UserDataOpenHelper.TABLE_FAVORATE, values, UserDataOpenHelper.COLUMN_STREAM_ID + " LIKE ?", whereArgs);
	}
	
	public long addHistory(SavedVideo vid){
		long insertId = -1;
		// When the id already exists the insert is skipped, insertId stays -1, and the check below
		// turns the call into a time update.
		if(!existsInTable(vid.getVideoId(), UserDataOpenHelper.TABLE_FAVORATE_HISTORY)){		
			ContentValues values = new ContentValues();
			values.put(UserDataOpenHelper.COLUMN_STREAM_ID, vid.getVideoId());
			values.put(UserDataOpenHelper.COLUMN_NAME, vid.getName());
			values.put(UserDataOpenHelper.COLUMN_THUMB_URL, vid.getThumbUrl());
			values.put(UserDataOpenHelper.COLUMN_URL, vid.getUrl());
			values.put(UserDataOpenHelper.COLUMN_TIME, vid.getTime());
			values.put(UserDataOpenHelper.COLUMN_SUBTITLE_PATH, vid.getSubtitlePath());
			insertId = database.insert(UserDataOpenHelper.TABLE_FAVORATE_HISTORY, null,
					values);
		}
		// This also covers an insert that fails and returns -1, so a negative return means
		// "existing row touched", not only "error".
		if(insertId<0)
			touchHistory(vid);
		return insertId;
	}
	
	/**
	 * No existence check is made here, so an id already in the table makes insert fail and return
	 * -1.
	 */
	public long addComment(StreamItem comment) {
		ContentValues values = new ContentValues();
		values.put(UserDataOpenHelper.COLUMN_STREAM_ID, comment.getId());
		values.put(UserDataOpenHelper.COLUMN_STREAM_NAME, comment.getName());
		values.put(UserDataOpenHelper.COLUMN_STREAM_URL, comment.getUrl());
		long insertId = database.insert(UserDataOpenHelper.TABLE_COMMENTS, null,
				values);
		return insertId;
	}

	/**
	 * The table name is joined straight into the SQL, and the callers pass only the helper's table
	 * constants. If the query throws, the result is false, so the caller goes on to try an insert.
	 */
	public boolean existsInTable(long _id, String tabName) {
		boolean exists = true;
		try{
			Cursor cursor = database.rawQuery("select 1 from " + tabName + " where "
					+ UserDataOpenHelper.COLUMN_STREAM_ID + "=?", new String[] { Long.toString(_id) });
			exists = (cursor.getCount() > 0);
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
			exists = false;
		}
		return exists;
	}
	
	public long addFavorite(SavedVideo vid){
		long insertId = -1;
		if(!existsInTable(vid.getVideoId(), UserDataOpenHelper.TABLE_FAVORATE)){		
			ContentValues values = new ContentValues();
			values.put(UserDataOpenHelper.COLUMN_STREAM_ID, vid.getVideoId());
			values.put(UserDataOpenHelper.COLUMN_NAME, vid.getName());
			values.put(UserDataOpenHelper.COLUMN_THUMB_URL, vid.getThumbUrl());
			values.put(UserDataOpenHelper.COLUMN_URL, vid.getUrl());
			values.put(UserDataOpenHelper.COLUMN_TIME, vid.getTime());
			values.put(UserDataOpenHelper.COLUMN_SUBTITLE_PATH, vid.getSubtitlePath());
			insertId = database.insert(UserDataOpenHelper.TABLE_FAVORATE, null,
					values);
		}
		if(insertId<0)
			touchFavorite(vid);
		return insertId;
	}
	
	public void open() {
		// getWritableDatabase creates the file or runs onUpgrade when needed, so the first open
		// can change the schema.
		database = helper.getWritableDatabase();
	}

	public void deleteComment(StreamItem comment) {
		database.delete(UserDataOpenHelper.TABLE_COMMENTS,
				UserDataOpenHelper.COLUMN_STREAM_ID + " = " + comment.getId(), null);
	}

	public void close() {
		// After this the database field still refers to the closed database, so call open again
		// before using the store.
		helper.close();
	}

	public void deleteHistory(SavedVideo vid) {
		// The id is an int joined into the where clause, so no argument array is needed.
		database.delete(UserDataOpenHelper.TABLE_FAVORATE_HISTORY,
				UserDataOpenHelper.COLUMN_STREAM_ID + " = " + vid.getVideoId(), null);
	}
	
	public ArrayList<SavedVideo> getFavorites(){
		// A failed query returns null rather than an empty list, so callers must check for null.
		try{
			ArrayList<SavedVideo> favorites = new ArrayList<SavedVideo>();
			Cursor cursor = database.query(UserDataOpenHelper.TABLE_FAVORATE,
					favoriteColumns, null, null, null, null, UserDataOpenHelper.COLUMN_TIME + " DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {  
				// A row that fails to map is skipped, and the loop goes on with the next one.
				try{
					SavedVideo comment = cursorToSavedVideo(cursor);
					favorites.add(comment);
				}catch(Exception e){
				}
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			return favorites;
		}catch(Exception e){
			return null;
		}
	}

	public void deleteFavorite(SavedVideo vid) {
		database.delete(UserDataOpenHelper.TABLE_FAVORATE,
				UserDataOpenHelper.COLUMN_STREAM_ID + " = " + vid.getVideoId(), null);
	}
	
	public List<StreamItem> getComments() {
		// Comments come back in the order the query returns them, with no sort, and errors are not
		// caught here.
		List<StreamItem> comments = new ArrayList<StreamItem>();

		Cursor cursor = database.query(UserDataOpenHelper.TABLE_COMMENTS,
				commentColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			StreamItem comment = cursorToComment(cursor);
			comments.add(comment);
			cursor.moveToNext();  
		}
		// Make sure to close the cursor
		cursor.close();
		return comments;
	}
}
