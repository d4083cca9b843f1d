/*
 * Base for screens that resolve a link, hand it to the player with ad settings, and then close.
 * startPlayback launches the player, sets startedVideoPlayback and finishes. The flag is saved
 * across recreation, and onResume finishes again whenever it is set. Error dialogs appear only
 * while resumed and when no other dialog is showing; both the Cancel button and a back-dismiss
 * finish the activity.
 */
package com.welravia.videodownloader;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;

import com.welravia.videodownloader.util.IntentLauncher;

public abstract class BasePlaybackActivity extends AppCompatActivity {

    protected boolean startedVideoPlayback;
    private AlertDialog dialog;
    /**
     * Tracks the onResume/onPause window so dialogs are never built for a paused activity.
     */
    private boolean resumed;
    protected boolean destroyed;

    protected void startPlayback(Context context, String url, Bundle extras, int adType, int adPosition, int rewardDelay, int bannerDelay) {

        // Once destroyed, no player is launched and the flag stays unchanged.
        if (destroyed) {
            return;
        }

        IntentLauncher.openPlayerWithAds(context,
                url,
                extras,
                adType,
                adPosition,
                rewardDelay,
                bannerDelay);

        startedVideoPlayback = true;
        finish();
    }

    /**
     * A call made while paused or while a dialog is open is dropped, not queued.
     */
    protected void showErrorDialog(final String title, final String body) {
        if (!resumed) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(body)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        // This overrides the earlier setCancelable(false), so back or an outside touch dismisses
        // the dialog and onCancel finishes the activity.
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog = builder.create();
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState, or a recreated activity
            // would forget that playback started.
            startedVideoPlayback = savedInstanceState.getBoolean("Activitylauncher.mStartedVideoPlayback");
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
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
        // Covers returning to this screen after the player was launched, so the resolver does not
        // stay visible.
        if (startedVideoPlayback) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("Activitylauncher.mStartedVideoPlayback", startedVideoPlayback);
    }
}
