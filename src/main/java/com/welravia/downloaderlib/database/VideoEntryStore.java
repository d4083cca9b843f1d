/*
 * Stores download tasks as Gson JSON in the videoentry table and rebuilds them from it. saveEntry
 * inserts a row for a task whose id is -1 and writes the new row id back into the task; for any
 * other id it rewrites the row with that id. loadEntries reads all rows, highest _id first, and
 * takes each task's id from the _id column. Every method works on the database the caller passes
 * in.
 */
package com.welravia.downloaderlib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welravia.downloaderlib.entity.DownloadTask;

import java.io.File;
import java.util.ArrayList;

public class VideoEntryStore {

    public static int deleteEntry(long _id, SQLiteDatabase db) {

        // Returns how many rows were removed; the id is matched as its decimal string, e.g. 42 as
        // "42".
        return db.delete("videoentry", "_id LIKE ?",
                new String[]{String.valueOf(_id)});

    }

    private static long updateEntry(long _id, String json_data, SQLiteDatabase db) {

        ContentValues cv = new ContentValues();
        cv.put("download_json", json_data);

        return db.update("videoentry", cv, "_id LIKE ?", new String[]{String.valueOf(_id)});

    }

    private static long insertEntry(String json_data, SQLiteDatabase db) {

        ContentValues cv = new ContentValues();
        cv.put("download_json", json_data);

        return db.insert("videoentry", null, cv);
    }

    public static ArrayList<DownloadTask> loadEntries(SQLiteDatabase db) {
        ArrayList<DownloadTask> entries = new ArrayList<>();
        Cursor cr = db.query("videoentry", new String[]{"_id", "download_json",}, null, null, null, null, "_id DESC");
        if (cr.moveToFirst()) {

            Gson gson = new Gson();
            do {
                long _id = cr.getLong(cr.getColumnIndexOrThrow("_id"));
                String json_data = cr.getString(cr.getColumnIndex("download_json"));
                // prepareAfterLoad runs first, then the row's _id overwrites any id in the JSON,
                // so the row key is the id that later updates use.
                DownloadTask taskEntry = gson.fromJson(json_data, DownloadTask.class);
                taskEntry.prepareAfterLoad();
                taskEntry.setTaskId(_id);

                // Cancelled tasks and tasks whose file is gone are left out of the result but stay
                // in the table.
                if (!taskEntry.isCancelled()) {
                    if (fileExists(taskEntry)) {
                        entries.add(taskEntry);
                    }
                }

            } while (cr.moveToNext());
        }

        cr.close();
        return entries;
    }

    public static void saveEntry(DownloadTask entry, SQLiteDatabase db) {

        if (entry != null && entry.getSegments() != null && !entry.isCancelled()) {
            long _id = -1;
            String json_entry = null;
            // Serializing under the segment list's lock, which segment workers also hold while
            // polling, keeps the list from changing while Gson walks it.
            synchronized (entry.getSegments()) {
                Gson gson = new Gson();
                json_entry = gson.toJson(entry);
                _id = entry.getTaskId();

            }

            if (json_entry != null) {
                // An id of -1 marks a task that was never stored; the row id that insert returns
                // becomes its id, so the next save updates that row.
                if (_id == -1) {
                    long id = insertEntry(json_entry, db);
                    entry.setTaskId(id);
                } else {
                    updateEntry(_id, json_entry, db);
                }
            }

        }

    }


    private static boolean fileExists(DownloadTask downloadEntry) {

        // The path is savePath + "/" + getFileName(); an exception while checking counts as existing.
        boolean exists = true;
        try {
            File file = new File(
                    downloadEntry.getSavePath() + "/"
                            + downloadEntry.getFileName());

            if (!file.exists()) {
                exists = false;
            }

        } catch (Exception e) {

        }
        return exists;
    }

}
