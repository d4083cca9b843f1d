/*
 * Creates one shared SQLite helper for the database file VideoDownloader.db at schema version 1,
 * with a single table videoentry that pairs an integer _id with a download_json text column.
 * getInstance is synchronized, so concurrent first calls still build only one helper from the
 * application context.
 */
package com.welravia.downloaderlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welravia.downloaderlib.DownloaderPrefs;

public class VideoDbHelper extends SQLiteOpenHelper {
    private static VideoDbHelper instance;

    private VideoDbHelper(Context context) {
        super(context, "VideoDownloader.db", null, 1);
    }

    public static synchronized VideoDbHelper getInstance() {

        if (instance == null)
            instance = new VideoDbHelper(DownloaderPrefs.getAppContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE videoentry ("
                + "_id INTEGER PRIMARY KEY," + "download_json TEXT "
                + ")";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Passing to the empty onUpgrade keeps the existing table when the stored version is
        // higher, instead of SQLiteOpenHelper's default downgrade failure.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
