/*
 * Keeps one static context and uses it to read and write string values in a single private
 * SharedPreferences file. A context must be stored first, through initContext or setAppContext,
 * because getPrefs dereferences it and throws NullPointerException while it is null.
 */
package com.welravia.downloaderlib;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloaderPrefs {

    private static Context appContext;

    public static SharedPreferences getPrefs() {
        return appContext.getSharedPreferences("DOWNLODER_APP_DEFAULT_PREF", Context.MODE_PRIVATE);
    }

    public static String getPref(String key) {
        return getPrefs().getString(key, null);
    }

    /**
     * The first stored context wins, and later calls are ignored, unlike setAppContext, which
     * always replaces it.
     */
    public static void initContext(Context appContext) {
        if (DownloaderPrefs.appContext == null) {
            DownloaderPrefs.appContext = appContext;
        }
    }

    public static void putPref(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static Context getAppContext() {
        // Returns null until initContext or setAppContext has supplied a context.
        return appContext != null ? appContext.getApplicationContext() : null;
    }

    public static void setAppContext(Context downloaderContext) {
        appContext = downloaderContext;
    }
}
