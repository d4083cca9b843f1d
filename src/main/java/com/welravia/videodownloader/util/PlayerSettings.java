/*
 * Process-wide player settings kept in static fields: a lazily loaded map of booleans and ints, a
 * cached password, and a brightness value held only in memory. loadSettingsMap reads the default
 * SharedPreferences once, using resource-string keys, into the map under its own fixed keys. The
 * getters then read the map with fallbacks. The setters reach different places. The Boolean
 * setters and setCachedOrientation change only the map. setVideoScreenOrientation and setPassword
 * also write to default preferences. setSortType writes to the prefs from getPrefs. clearCache
 * drops the map, so the next read reloads from storage.
 */
package com.welravia.videodownloader.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.HDVideoPlayerApplication;
import com.welravia.videodownloader.helper.DeviceUtils;

import java.util.HashMap;

public class PlayerSettings {
    /**
     * Starts at -1.0f and is never written to storage, so it resets when the process restarts.
     */
    private static float brightness = -1.0f;
    private static String password;
    /**
     * Null until first use and again after clearCache; getSettingsMap rebuilds it on demand.
     */
    private static HashMap<String, Object> settingsCache;

    public static float getBrightness() {
        return brightness;
    }

    public static void setBrightness(float value) {
        brightness = value;
    }

    public static void setCachedOrientation(String value) {
        // Only the in-memory map changes here, unlike setVideoScreenOrientation, which also stores
        // the raw string in preferences.
        getSettingsMap().put("VIDEO_SCREEN_ORIENTATION", DeviceUtils.parseIntOrDefault(value, 1));
    }

    public static int getVideoScreenOrientation() {
        // getCachedInt gives 1 when the entry is missing or not an Integer.
        return getCachedInt("VIDEO_SCREEN_ORIENTATION");
    }

    public static void setVideoScreenOrientation(String value) {
        saveOrientationSetting("VIDEO_SCREEN_ORIENTATION", value, R.string.list_pref_video_screen_orientation);
    }

    public static boolean isSeekControl() {
        return getCachedBoolean("SEEK_CONTROL", true);
    }

    /**
     * This and every other Boolean setter write only to the map. A change is lost after clearCache
     * or a restart, and a null value makes the getter return true.
     */
    public static void setSeekControl(Boolean value) {
        putCachedValue("SEEK_CONTROL", value);
    }

    public static boolean isShowLockButton() {
        return getCachedBoolean("SHOW_LOCK_BTN", true);
    }

    public static void setShowLockButton(Boolean value) {
        putCachedValue("SHOW_LOCK_BTN", value);
    }

    public static boolean isShowRotationButton() {
        return getCachedBoolean("SHOW_ROTATION_BTN", true);
    }

    public static void setShowRotationButton(Boolean value) {
        putCachedValue("SHOW_ROTATION_BTN", value);
    }

    public static boolean isShowVideoResize() {
        return getCachedBoolean("SHOW_VIDEO_RESIZE", true);
    }

    public static void setShowVideoResize(Boolean value) {
        putCachedValue("SHOW_VIDEO_RESIZE", value);
    }

    public static boolean isIncludeNoMedia() {
        return getCachedBoolean("INCLUDE_NO_MEDIA", true);
    }

    public static void setIncludeNoMedia(Boolean value) {
        putCachedValue("INCLUDE_NO_MEDIA", value);
    }

    public static boolean isBrightnessControl() {
        return getCachedBoolean("BRIGHTNESS_CONTROL", true);
    }

    public static void setBrightnessControl(Boolean value) {
        putCachedValue("BRIGHTNESS_CONTROL", value);
    }

    public static boolean isVolumeControl() {
        return getCachedBoolean("VOLUME_CONTROL", true);
    }

    public static void setVolumeControl(Boolean value) {
        putCachedValue("VOLUME_CONTROL", value);
    }

    public static boolean isHideControlOnTouch() {
        return getCachedBoolean("HIDE_CONTROL_ON_TOUCH", true);
    }

    public static void setHideControlOnTouch(Boolean value) {
        putCachedValue("HIDE_CONTROL_ON_TOUCH", value);
    }

    public static boolean isResumeLastPlayed() {
        return getCachedBoolean("RESUME_LAST_PLAYED", true);
    }

    public static void setResumeLastPlayed(Boolean value) {
        putCachedValue("RESUME_LAST_PLAYED", value);
    }

    public static void setSortType(int type) {
        getSettingsMap().put("Settings.SORT_TYPE", Integer.valueOf(type));
        // Sort type lives in getPrefs, not the default preferences, and loadSettingsMap reads it
        // back from getPrefs with -1 as the default.
        HDVideoPlayerApplication.getPrefs().edit().putInt("Settings.SORT_TYPE", type).apply();
    }

    public static int getSortType() {
        // Gives -1 when unset or not an Integer, the same default loadSettingsMap uses.
        if (getSettingsMap().get("Settings.SORT_TYPE") == null || !(getSettingsMap().get("Settings.SORT_TYPE") instanceof Integer)) {
            return -1;
        }
        return ((Integer) getSettingsMap().get("Settings.SORT_TYPE")).intValue();
    }

    public static String getPassword() {
        // A missing stored password stays null here, so every call re-reads preferences until one
        // is saved.
        if (password == null) {
            password = PreferenceManager.getDefaultSharedPreferences(HDVideoPlayerApplication.getAppContext()).getString("loginactivity_password", null);
        }
        return password;
    }

    public static void setPassword(String pass) {
        // apply writes in the background, so the field is updated right away for getPassword to
        // see the new value at once.
        PreferenceManager.getDefaultSharedPreferences(HDVideoPlayerApplication.getAppContext()).edit().putString("loginactivity_password", pass).apply();
        password = pass;
    }

    public static boolean hasPassword() {
        // Any non-null value counts, including an empty string.
        return getPassword() != null;
    }

    public static void clearPassword() {
        PreferenceManager.getDefaultSharedPreferences(HDVideoPlayerApplication.getAppContext()).edit().remove("loginactivity_password").apply();
        password = null;
    }

    public static void clearCache() {
        // The next getter reloads from preferences, discarding Boolean setter changes that were
        // never stored.
        settingsCache = null;
    }

    private static HashMap<String, Object> getSettingsMap() {
        if (settingsCache == null) {
            settingsCache = loadSettingsMap();
        }
        return settingsCache;
    }

    private static void saveOrientationSetting(String key, String value, int prefKey) {
        getSettingsMap().put(key, DeviceUtils.parseIntOrDefault(value, 1));
        // The map gets the parsed int, while preferences keep the raw string under the
        // resource-string key; loadSettingsMap parses that string the same way on reload.
        PreferenceManager.getDefaultSharedPreferences(HDVideoPlayerApplication.getAppContext()).edit().putString(HDVideoPlayerApplication.getStringRes(prefKey), value).apply();
    }

    private static int getCachedInt(String key) {
        Object value = getSettingsMap().get(key);
        if (value == null || !(value instanceof Integer)) {
            return 1;
        }
        return ((Integer) value).intValue();
    }

    private static boolean getCachedBoolean(String key, boolean defaultValue) {
        try {
            Object value = getSettingsMap().get(key);
            // Any exception while loading or reading the map also yields defaultValue.
            return (value == null || !(value instanceof Boolean)) ? defaultValue : ((Boolean) value).booleanValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static void putCachedValue(String key, Boolean value) {
        getSettingsMap().put(key, value);
    }

    /**
     * Each switch defaults to true when its preference key is absent. Orientation defaults to the
     * string "1" and sort type to -1.
     */
    private static HashMap<String, Object> loadSettingsMap() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HDVideoPlayerApplication.getAppContext());
        String keyIncludeNoMedia = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_include_no_media_folders);
        String keyBrightness = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_control_brightness_gesture);
        String keyVolume = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_control_volume_gesture);
        String keyHideOnTouch = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_hide_control_on_touch);
        String keyResume = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_resume_video_last_played);
        String keySeek = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_seek_gesture);
        String keyLockBtn = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_show_lockbtn);
        String keyRotationBtn = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_show_rotation_btn);
        String keyVideoResize = HDVideoPlayerApplication.getStringRes(R.string.switch_pref_show_video_rize_btn);
        String keyOrientation = HDVideoPlayerApplication.getStringRes(R.string.list_pref_video_screen_orientation);
        HashMap<String, Object> cache = new HashMap<>();
        cache.put("INCLUDE_NO_MEDIA", Boolean.valueOf(prefs.getBoolean(keyIncludeNoMedia, true)));
        cache.put("BRIGHTNESS_CONTROL", Boolean.valueOf(prefs.getBoolean(keyBrightness, true)));
        cache.put("VOLUME_CONTROL", Boolean.valueOf(prefs.getBoolean(keyVolume, true)));
        cache.put("HIDE_CONTROL_ON_TOUCH", Boolean.valueOf(prefs.getBoolean(keyHideOnTouch, true)));
        cache.put("RESUME_LAST_PLAYED", Boolean.valueOf(prefs.getBoolean(keyResume, true)));
        cache.put("SEEK_CONTROL", Boolean.valueOf(prefs.getBoolean(keySeek, true)));
        cache.put("SHOW_LOCK_BTN", Boolean.valueOf(prefs.getBoolean(keyLockBtn, true)));
        cache.put("SHOW_ROTATION_BTN", Boolean.valueOf(prefs.getBoolean(keyRotationBtn, true)));
        cache.put("SHOW_VIDEO_RESIZE", Boolean.valueOf(prefs.getBoolean(keyVideoResize, true)));
        cache.put("Settings.SORT_TYPE", Integer.valueOf(HDVideoPlayerApplication.getPrefs().getInt("Settings.SORT_TYPE", -1)));
        cache.put("VIDEO_SCREEN_ORIENTATION", DeviceUtils.parseIntOrDefault(prefs.getString(keyOrientation, "1"), 1));
        return cache;
    }
}
