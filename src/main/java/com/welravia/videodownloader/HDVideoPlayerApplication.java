/*
 * Application subclass that stores itself in a static field in onCreate, so the static helpers can
 * reach a context, one preferences file and string resources from anywhere. It also builds
 * ExoPlayer data source factories. These send HTTP requests with a user agent found once at
 * startup, or with one taken from a Bundle along with further request headers. It sets up
 * OneSignal with a handler that only logs opened notifications. The static helpers depend on
 * onCreate having run, since instance is null before that.
 */
package com.welravia.videodownloader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.welravia.downloaderlib.DownloaderPrefs;
import com.welravia.videodownloader.util.UserAgentHelper;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.onesignal.OSNotificationAction;

import org.json.JSONObject;

public class HDVideoPlayerApplication extends Application {

    /**
     * Reads an optional "customkey" string from the notification's additional data, and the button
     * id when the open came from an action button, and logs each; nothing else happens on open.
     */
    private class NotificationListener implements OneSignal.NotificationOpenedHandler {
        NotificationListener() {
        }

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType action = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            if (data != null) {
                String customKey = data.optString("customkey", null);
                if (customKey != null) {
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
                }
            }
            if (action == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
            }
        }
    }

    private static HDVideoPlayerApplication instance;
    private String userAgent;

    public static int getIntPref(String intName, int defaultValue) {
        return getPrefs().getInt(intName, defaultValue);
    }

    public static Context getAppContext() {
        return instance;
    }

    public static String getStringRes(int resId) {
        return getAppContext().getResources().getString(resId);
    }

    public static SharedPreferences getPrefs() {
        // Every preference helper goes through this one private file, so getIntPref and setIntPref
        // share their values.
        return instance.getSharedPreferences("HDVideoPlayer_APP_DEFAULT_PREF", MODE_PRIVATE);
    }

    /**
     * When UserAgentHelper finds no user agent in the Bundle, the startup one is used. Every other
     * key becomes a default request property, except keys equal to "User-Agent" in any letter
     * case, since the user agent is already given to the factory. For example, keys "Referer" and
     * "user-agent" set only Referer as a header.
     */
    private DataSource.Factory createHttpFactory(DefaultBandwidthMeter listener, Bundle extras) {
        String userAgent = UserAgentHelper.getUserAgentFromBundle(extras);
        if (userAgent == null) {
            userAgent = this.userAgent;
        }
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(userAgent, listener);
        for (String key : extras.keySet()) {
            if (!key.equalsIgnoreCase("User-Agent")) {
                factory.getDefaultRequestProperties().set(key, extras.getString(key));
            }
        }
        return factory;
    }

    public static void setIntPref(String text, int value) {
        // apply writes in the background, so getIntPref sees the new value at once but it reaches
        // disk later.
        getPrefs().edit().putInt(text, value).apply();
    }

    public DataSource.Factory createDefaultDataSourceFactory(DefaultBandwidthMeter listener) {
        // Without extras, local and content URIs go through DefaultDataSourceFactory and network
        // URIs go through a plain HTTP factory that uses the startup user agent.
        return new DefaultDataSourceFactory(this, listener, createHttpDataSourceFactory(listener));
    }

    public DataSource.Factory createDefaultDataSourceFactory(DefaultBandwidthMeter listener, Bundle extras) {
        return new DefaultDataSourceFactory(this, listener, createHttpFactory(listener, extras));
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded.
        android.support.multidex.MultiDex.install( this);
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter listener) {
        return new DefaultHttpDataSourceFactory(this.userAgent, listener);
    }

    public boolean isExtensionsBuild() {
        return "".equals("withExtensions");
    }

    public void onCreate() {
        super.onCreate();
        // instance is set first so the code below, and any later static helper call, has a
        // context.
        instance = this;
        DownloaderPrefs.setAppContext(this);
        // Computed once here; createHttpFactory falls back to this value only when the Bundle has
        // no user agent.
        this.userAgent = UserAgentHelper.getUserAgent(this);
        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationListener()).unsubscribeWhenNotificationsAreDisabled(true).init();
    }
}
