/*
 * Reads and writes download settings in the app's default SharedPreferences, obtained through the
 * application context. Numeric settings are stored as strings and parsed with 4 as the fallback,
 * and the two switches default to true.
 */
package com.welravia.downloaderlib.config;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.welravia.downloaderlib.DownloaderPrefs;

public class DownloadPrefs {

    public static String getDownloadLocation() {
        SharedPreferences prefs = getPrefs();
        // Used when no location has been saved: the external storage root plus
        // "/Download/VideoDownloader".
        String defaultPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Download/VideoDownloader";
        defaultPath = prefs.getString(
                "download_location", defaultPath);
        return defaultPath;
    }

    public static void setDownloadLocation(String path) {
        // A null path is ignored and the saved location is kept. apply() updates memory at once
        // and writes to disk in the background.
        if( path == null ) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DownloaderPrefs.getAppContext());
        prefs.edit().putString("download_location", path).apply();
    }

    public static int getMaxSimultaneousDownloads() {
        return DownloadUtils.parseIntOrDefault(getPrefs()
                .getString("list_pref_max_simultaneous_downloads", "4"), 4);
    }

    public static boolean isAutoResume() {
        return getPrefs().getBoolean(
                "switch_pref_auto_resume", true);
    }

    public static boolean isShowNotification() {
        return getPrefs().getBoolean(
                "switch_pref_show_notification", true);
    }

    /**
     * AddUrlDialog uses this both for the slider's starting position and as the fallback when its
     * label cannot be parsed.
     */
    public static int getDownloadingThreadCount() {
        return DownloadUtils.parseIntOrDefault(getPrefs().getString(
                "list_downloading_thread_count", "4"), 4);
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager
                .getDefaultSharedPreferences(DownloaderPrefs.getAppContext());
    }

}
