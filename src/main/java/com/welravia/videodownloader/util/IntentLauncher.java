/*
 * Static helpers that build explicit intents for the app's screens and pass data through
 * string-keyed extras that the target activities read. PlayerActivity is reached through several
 * of these helpers using different keys. Local files go under MEDIA_FOLDER_VIDEO_PATH with an
 * optional MEDIA_FOLDER_POSITION. Streams go under data_url with optional headers and ad extras.
 * Folder playback also sets the static DurationCache.currentFolder, which openPlayerForPath
 * clears, so the folder context is shared state and not part of the intent. Request codes 303, 201
 * and 200 are the values that callers' onActivityResult must match.
 */
package com.welravia.videodownloader.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welravia.downloaderlib.entity.MediaInfo;
import com.welravia.videodownloader.AppSettingsActivity;
import com.welravia.videodownloader.FolderVideoActivity;
import com.welravia.videodownloader.LoginActivity;
import com.welravia.videodownloader.PlayerActivity;
import com.welravia.videodownloader.PluginSportsLinkActivity;
import com.welravia.videodownloader.PrivateBrowserActivity;
import com.welravia.videodownloader.VideoDetailsActivity;
import com.welravia.videodownloader.VideoPlayer;
import com.welravia.videodownloader.YourFavouriteActivity;
import com.welravia.videodownloader.helper.DurationCache;
import com.welravia.videodownloader.model.SavedVideo;
import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.model.VideoPlaylist;

public class IntentLauncher {

    public static void openLoginActivity(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        // The request code is fixed at 303; openLoginActivityForResult lets the caller choose
        // another.
        context.startActivityForResult(intent, 303);
    }

    public static void openLoginActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * model must be non-null, because its title and link fields are read directly.
     */
    public static void openSportsLink(Activity context, MediaInfo model) {
        Intent intent = new Intent();
        intent.setClass(context, PluginSportsLinkActivity.class);
        // The sports screen receives the title as "name" and the media link under the "url"
        // key.
        intent.putExtra("name", model.title);
        intent.putExtra("url", model.link);
        context.startActivity(intent);
    }

    /**
     * VideoPlayer receives the URL under data_url, the same key openPlayerWithAds uses for
     * PlayerActivity.
     */
    public static void openVideoPlayer(Activity context, String name, String url) {
        Intent detailIntent = new Intent();
        detailIntent.setClass(context, VideoPlayer.class);
        detailIntent.putExtra("name", name);
        detailIntent.putExtra("data_url", url);
        context.startActivity(detailIntent);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AppSettingsActivity.class);
        // startActivityForResult exists only on Activity. Any other context starts the screen
        // plainly, so result 201 is never delivered to it.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 201);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * No position is sent and DurationCache is left alone, so a folder set by an earlier
     * openPlayerAtPosition stays in place.
     */
    public static void openPlayerForMedia(Context context, SavedVideo media) {
        Intent intent = new Intent();
        intent.putExtra("MEDIA_FOLDER_VIDEO_PATH", media.getUrl());
        intent.setClass(context, PlayerActivity.class);
        context.startActivity(intent);
    }

    public static void openFolderVideos(Context context, VideoPlaylist folder) {
        Intent intent = new Intent();
        // The folder travels as an intent extra, so VideoPlaylist must be a type putExtra accepts.
        intent.putExtra("mediaitems", folder);
        intent.setClass(context, FolderVideoActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 201);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openVideoDetails(Context context, VideoFile streamItem) {
        Intent intent = new Intent();
        intent.putExtra("VIDEO_EXTRA", streamItem);
        intent.setClass(context, VideoDetailsActivity.class);
        context.startActivity(intent);
    }

    public static void openPlayerAtPosition(Context context, VideoFile streamItem, int position, VideoPlaylist folder) {
        // The folder must be set before the activity starts; position is the clicked item's index
        // within this folder.
        DurationCache.currentFolder = folder;
        Intent intent = new Intent();
        intent.putExtra("MEDIA_FOLDER_VIDEO_PATH", streamItem.getUrl());
        intent.putExtra("MEDIA_FOLDER_POSITION", position);
        intent.setClass(context, PlayerActivity.class);
        context.startActivity(intent);
    }

    public static void openPlayerForPath(Context context, String path) {
        // Clearing the shared folder keeps a single path from being played against a folder left
        // by an earlier call; the position is then 0.
        DurationCache.currentFolder = null;
        Intent intent = new Intent();
        intent.putExtra("MEDIA_FOLDER_VIDEO_PATH", path);
        intent.putExtra("MEDIA_FOLDER_POSITION", 0);
        intent.setClass(context, PlayerActivity.class);
        context.startActivity(intent);
    }

    /**
     * For each int option, -1 means the key is left out of the intent. For example, (ctx, url,
     * null, 3, -1, 5, -1) adds only INTENT_EXTRA_AD_TYPE=3 and REWARDED_AD_DELAY=5. adDelay goes
     * under REWARDED_AD_DELAY, while pageLoadDelay goes under INTENT_EXTRA_BANNER_AD_DELAY.
     */
    public static void openPlayerWithAds(Context context, String path, Bundle headers, int adType, int adPosition, int adDelay, int pageLoadDelay) {
        Intent intent = new Intent();
        intent.putExtra("data_url", path);
        intent.setClass(context, PlayerActivity.class);
        if (headers != null) {
            intent.putExtra("Activitylauncher.player_headers", headers);
        }
        if (adType != -1) {
            intent.putExtra("INTENT_EXTRA_AD_TYPE", adType);
        }
        if (adPosition != -1) {
            intent.putExtra("INTENT_EXTRA_BANNER_AD_POS", adPosition);
        }
        if (adDelay != -1) {
            intent.putExtra("REWARDED_AD_DELAY", adDelay);
        }
        if (pageLoadDelay != -1) {
            intent.putExtra("INTENT_EXTRA_BANNER_AD_DELAY", pageLoadDelay);
        }
        context.startActivity(intent);
    }

    public static void openPrivateBrowser(FragmentActivity activity, String url) {
        Intent intent = new Intent();
        // A null url leaves EXTRA_TEXT unset rather than storing null.
        if (url != null) {
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }
        intent.setClass(activity, PrivateBrowserActivity.class);
        activity.startActivityForResult(intent, 200);
    }

    public static void openFavourites(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, YourFavouriteActivity.class);
        activity.startActivity(intent);
    }

    public static void openPlayStore(Context context) {
        // The market: scheme is tried first. If no app handles it, the web store URL is opened
        // instead, and a failure there is not caught.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static void openFavouritesWithExtra(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, YourFavouriteActivity.class);
        // This extra, under YourFavouriteActivity's own key, is the only difference from
        // openFavourites.
        intent.putExtra(YourFavouriteActivity.EXTRA_KEY, YourFavouriteActivity.YOUR_STREAM_TYPE);
        activity.startActivity(intent);
    }
}
