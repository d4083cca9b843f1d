package com.welravia.videodownloader;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.c;
import android.support.v7.app.b;

import com.welravia.videodownloader.util.IntentLauncher;

/**
 * Base for activities that hand a URL to the player and then close themselves.
 */
public abstract class BasePlaybackActivity extends c {

    protected boolean startedVideoPlayback;
    private b dialog;
    private boolean resumed;
    protected boolean destroyed;

    /**
     * Does nothing once destroyed. startedVideoPlayback is set so that if this activity returns to
     * the foreground, onResume finishes it at once.
     */
    protected void startPlayback(Context context, String url, Bundle extras, int width, int height, int bitrate, int frameRate) {

        if (destroyed) {
            return;
        }

        IntentLauncher.openPlayerWithAds(context,
                url,
                extras,
                width,
                height,
                bitrate,
                frameRate);

        startedVideoPlayback = true;
        finish();
    }

    /**
     * Shown only while resumed and when no dialog is already up. Both "Cancel" and cancelling the
     * dialog finish the activity.
     */
    protected void showErrorDialog(final String title, final String body) {
        if (!resumed) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        b.a builder = new b.a(this);
        builder.a(title)
                .b(body)
                .a(false)
                .b("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        builder.a(true);
        builder.a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog = builder.b();
        dialog.show();
    }

    protected void showPlaybackError(boolean liveStream) {
        if (liveStream) {
            showErrorDialog("Not available in your country", "Sorry, This live stream is not available in your country. Your government has blocked this live stream");
        } else {
            showErrorDialog("Cannot play video", "Sorry, this video cannot be played.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            startedVideoPlayback = savedInstanceState.getBoolean("Activitylauncher.mStartedVideoPlayback");
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        dialog = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // After playback has started, coming back here closes the activity instead of showing it
        // again.
        if (startedVideoPlayback) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The flag survives recreation so that playback is not started a second time.
        savedInstanceState.putBoolean("Activitylauncher.mStartedVideoPlayback", startedVideoPlayback);
    }
}
