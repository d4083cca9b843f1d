/*
 * Plays a single video or stream, or a folder playlist, full screen with ExoPlayer, and adds its
 * own touch gestures, overlay buttons, track pickers, error dialogs and ad calls on top of the
 * stock controller. onCreate wires the views and reads the player settings. preparePlayer builds
 * the player and media source from intent extras, and releasePlayer tears them down after saving
 * the window and position that the next preparePlayer seeks back to. The touch handlers share
 * gestureMode, so each touch is claimed by the first of volume, brightness or seeking that takes
 * effect. Overlay visibility is driven by delayed tasks on one Handler, and each task cancels the
 * opposite one.
 */
package com.welravia.videodownloader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fastvideo.hdvideodownloader.R;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.welravia.downloaderlib.config.RemoteConfig;
import com.welravia.videodownloader.helper.DeviceUtils;
import com.welravia.videodownloader.helper.DurationCache;
import com.welravia.videodownloader.helper.VideoFinder;
import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.model.VideoPlaylist;
import com.welravia.videodownloader.player.TrackSelectionHelper;
import com.welravia.videodownloader.ui.NavigationBarUtils;
import com.welravia.videodownloader.util.IntentLauncher;
import com.welravia.videodownloader.util.PlaybackUtils;
import com.welravia.videodownloader.util.PlayerSettings;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Serves as its own listener for popup menu items, clicks, long clicks, player events and
 * controller visibility, so all of these callbacks read and write the same fields below.
 */
public class PlayerActivity extends BaseAdActivity
        implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener,
        com.google.android.exoplayer2.ExoPlayer.EventListener, com.google.android.exoplayer2.ui.PlaybackControlView.VisibilityListener {
    /**
     * Shared by every instance. onCreate installs it as the process-wide default CookieHandler,
     * and the policy set in the static block accepts cookies only from the server that sent them.
     */
    private static final CookieManager cookieManager;
    /**
     * Set in preparePlayer only while the stock controller is enabled and a URI exists. The
     * download button uses it to decide whether the video can be downloaded.
     */
    private String currentUrl;
    private com.google.android.exoplayer2.ui.SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    /**
     * Forces preparePlayer to build and prepare a new media source even though a player already
     * exists. It is set after a storage permission request, a retry and any player error, and
     * cleared once prepare has been called.
     */
    private boolean needsReload;
    /**
     * Carries the play/pause choice across a release. releasePlayer copies it from the old player
     * and preparePlayer hands it to the new one.
     */
    private boolean playWhenReady;
    /**
     * Playlist window to resume; -1 means there is no resume point, which makes preparePlayer
     * reset to the default position.
     */
    private int resumeWindow;
    /**
     * Position in milliseconds within resumeWindow. resetPlaybackState and saveState (for an
     * unseekable window) store the same large negative sentinel.
     */
    private long resumePosition;
    /**
     * Written only by showControls and hideControls; toggleControls reads it to choose which one
     * to call.
     */
    private boolean controlsVisible;
    private ImageView rotationButton;
    private ImageView lockButton;
    private View customActionBar;
    private View progressView;
    private ImageView layoutButton;
    /**
     * Set on the first READY state and never cleared in this class, so maybeShowAd runs once for
     * each activity instance, even across onNewIntent.
     */
    private boolean playbackStarted;
    private View rootView;
    /**
     * Starts true and is turned off by preparePlayer for rtmp and m3u8 sources. While it is off,
     * the activity shows and hides its own overlays on tap, and seek gestures, saved positions and
     * the download button are all disabled.
     */
    private boolean controllerEnabled = true;
    private boolean seekGestureEnabled;
    /**
     * While true, onTouchEvent swallows every touch and only reveals the lock button.
     * releasePlayer clears it so that a rebuilt player accepts touches again.
     */
    private boolean screenLocked;
    private TextView overlayInfoView;
    /**
     * Set by initOverlays and cleared only when restoreBrightness succeeds.
     * adjustBrightnessByGesture checks it first, so the window holds a real brightness before a
     * delta is added to it.
     */
    private boolean brightnessRestorePending;
    /**
     * Set on every preparePlayer call and cleared on the first READY state while the stock
     * controller is off, which is when the custom controls get hidden.
     */
    private boolean preparing;
    /**
     * showErrorDialog returns early while this is false. initOverlays turns it on during onCreate.
     */
    private boolean canShowDialogs;
    private boolean volumeGestureEnabled;
    private boolean brightnessGestureEnabled;
    /**
     * Built once in onCreate with the bandwidth meter attached. buildMediaSource uses it for DASH
     * and SmoothStreaming chunks, for HLS, and for non-rtmp progressive sources.
     */
    private DataSource.Factory mediaSourceFactory;
    /**
     * Restarted by showOverlayText on each call, so the info text fades out after every update.
     */
    private Animation fadeOutAnimation;
    private Animation fadeOutRotateAnimation;
    /**
     * The tag holds the renderer index that updateTrackButtons found for video; onClick passes it
     * to the selection dialog.
     */
    private View videoTrackButton;
    private View audioTrackButton;
    /**
     * Set to the same view as customActionBar in onCreate; updatePlayerPadding pads it to keep
     * clear of the navigation bar.
     */
    private View contentView;
    private View downloadButton;
    private TextView titleView;
    private View retryView;
    /**
     * Records that the retry view was shown when playback ended, so the next state change hides it
     * again.
     */
    private boolean retryShown;
    /**
     * Playlist taken over from DurationCache.currentFolder. It is also the key under which
     * per-video resume positions are stored and cleared.
     */
    private VideoPlaylist mediaFolder;
    /**
     * Passed to the media sources and the DRM session manager as the handler for their events.
     */
    private Handler mainHandler;
    private TrackSelectionHelper trackSelectionHelper;
    /**
     * Compared by reference in onTracksChanged, so unsupported-track errors are reported once for
     * each new set of track groups. preparePlayer resets it to null for a new player.
     */
    private TrackGroupArray lastTrackGroups;
    private AudioManager audioManager;
    /**
     * Stream volume captured on ACTION_DOWN. Volume gestures are computed from this starting value
     * rather than from the current volume.
     */
    private float startVolume;
    private float touchStartX;
    private float touchStartY;
    /**
     * 0 means no gesture yet, 1 volume, 2 brightness and 3 seek. It is reset on ACTION_DOWN and
     * when a gesture handler throws.
     */
    private int gestureMode;
    /**
     * Stays 0 when no AudioManager is available, and then every volume change computes to zero.
     */
    private int maxVolume;
    /**
     * Smaller side of the display in pixels, filled on the first touch. It is used as the full
     * travel for vertical gestures.
     */
    private int screenSize;
    /**
     * Kept so that a second error arriving while a dialog is on screen does not open another one.
     */
    private android.support.v7.app.AlertDialog dialog;
    /**
     * Display names for the playlist entries, in the same order as the concatenated media sources.
     */
    private String[] trackTitles;
    /**
     * Window whose title is shown, or -1 when playback is not from a playlist.
     * onPositionDiscontinuity compares the player's window against it.
     */
    private int selectedTrackIndex;

    /**
     * Each touch restarts the 3 second timer that hides the controls. It returns false so the
     * touch still reaches the view's own handling.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scheduleHideControls(3000);
            return false;
        }
    };
    /**
     * Shared by every instance and used by adaptive video track selection and by data source
     * factories built with useBandwidthMeter set.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    static {
        // ACCEPT_ORIGINAL_SERVER rejects cookies whose domain does not match the host that set
        // them.
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * Created during construction, so its delayed tasks run on the main thread and may touch
     * views.
     */
    private final Handler handler = new Handler();

    /**
     * Enters sticky immersive mode, hiding both the status and navigation bars. hideControls posts
     * it 300 ms after hiding the overlays.
     */
    private final Runnable hideSystemUiTask = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            if (rootView != null) {
                // Includes the LAYOUT flags that showControls also sets, so the layout does not
                // jump when the bars come and go.
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    };
    /**
     * Posted by scheduleHideControls; each new schedule replaces the previous one.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Looks at each renderer in the current mapping that has at least one track group, and shows
     * the video or audio picker for it. The renderer index is stored in the button's tag. Buttons
     * are only ever made visible here; hideTrackButtons hides them after an error.
     */
    private void updateTrackButtons() {
        if (player != null) {
            // trackSelector is non-null whenever player is, because preparePlayer assigns them
            // together and releasePlayer clears them together.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                for (int i = 0; i < mappedTrackInfo.length; i++) {
                    if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                        switch (player.getRendererType(i)) {
                            // video renderer
                            case 2: {
                                videoTrackButton.setVisibility(View.VISIBLE);
                                videoTrackButton.setTag(i);
                                break;
                            }

                            // audio renderer
                            case 1: {
                                audioTrackButton.setVisibility(View.VISIBLE);
                                audioTrackButton.setTag(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void resetTrackState() {
    }


    /**
     * Brings the system bars back at once while keeping the fullscreen layout. The activity's own
     * overlays follow 300 ms later through showOverlaysTask.
     */
    @SuppressLint("InlinedApi")
    private void showControls() {
        if (rootView != null) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        controlsVisible = true;
        // Cancels an immersive switch posted by a recent hideControls, which would otherwise hide
        // the bars again right after they were shown.
        handler.removeCallbacks(hideSystemUiTask);
        handler.postDelayed(showOverlaysTask, 300);
    }

    /**
     * Hides the action bars and the optional overlay buttons right away and posts the immersive
     * switch for 300 ms later. The optional buttons are null when disabled in settings, hence the
     * checks.
     */
    private void hideControls() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if (customActionBar != null)
            customActionBar.setVisibility(View.GONE);
        if (rotationButton != null)
            rotationButton.setVisibility(View.GONE);
        if (lockButton != null)
            lockButton.setVisibility(View.GONE);
        if (layoutButton != null)
            layoutButton.setVisibility(View.GONE);

        controlsVisible = false;
        // Drops a pending showOverlaysTask so that a show followed quickly by a hide cannot bring
        // the overlays back.
        handler.removeCallbacks(showOverlaysTask);
        handler.postDelayed(hideSystemUiTask, 300);
    }

    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Applies the saved brightness to this window. A saved -1 means nothing was stored, and then
     * the system setting is read and scaled from 0–255 to 0–1, so 128 becomes about 0.50. If the
     * setting is missing, 0.01 is used. Any exception leaves brightnessRestorePending set, so the
     * next brightness gesture tries again.
     */
    private void restoreBrightness() {
        try {
            float brightness = PlayerSettings.getBrightness();
            if (brightness == -1) {
                try {
                    //noinspection MagicNumber
                    brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
                } catch (Settings.SettingNotFoundException e) {
                    //noinspection MagicNumber
                    brightness = 0.01f;
                }
            }
            final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getWindow().setAttributes(layoutParams);

            // Cleared only after the window attributes were applied, so a failed attempt is
            // retried.
            brightnessRestorePending = false;
        } catch (Exception e) {
        }
    }

    private void resetSeekState() {

    }

    /**
     * Acts only when the stock controller is off; otherwise the controller's own visibility
     * callback drives hideControls.
     */
    private void hideControlsIfNeeded() {
        if (!controllerEnabled) {
            hideControls();
        } else if (playerView != null) {
        }
    }

    /**
     * Also cancels a pending auto-hide of the lock button, so the button stays visible after
     * unlocking.
     */
    private void showControlsIfNeeded() {
        try {
            if (!controllerEnabled) {
                showControls();
            } else if (playerView != null) {
            }
            handler.removeCallbacks(hideOverlayTask);
        } catch (Exception e) {
            //not important
        }
    }

    /**
     * Restarts the 3 second countdown after which the lock button disappears.
     */
    private void scheduleOverlayHide() {
        try {
            handler.removeCallbacks(hideOverlayTask);
            handler.postDelayed(hideOverlayTask, 3000);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the lock button through setLockButtonVisible, which also cancels any other pending run
     * of this task.
     */
    private final Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            setLockButtonVisible(false);
        }
    };


    /**
     * Current player resize mode, starting at -1 so that the first tap lands on the default case
     * in onClick.
     */
    private int resizeMode = -1;

    /**
     * Skips setVisibility when the value is already current; playback state callbacks call this
     * often.
     */
    public void setProgressVisibility(int visibility) {
        try {
            if (progressView != null && progressView.getVisibility() != visibility)
                progressView.setVisibility(visibility);
        } catch (Exception e){}
    }

    /**
     * Shows the action bars and whichever optional overlay buttons exist; showControls posts it
     * with a delay.
     */
    private final Runnable showOverlaysTask = new Runnable() {
        @Override
        public void run() {
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            if (customActionBar != null)
                customActionBar.setVisibility(View.VISIBLE);
            if (rotationButton != null)
                rotationButton.setVisibility(View.VISIBLE);
            if (lockButton != null)
                lockButton.setVisibility(View.VISIBLE);
            if (layoutButton != null)
                layoutButton.setVisibility(View.VISIBLE);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the settings screen: re-apply the player preferences
        if (requestCode == 201) {
            // Runs first so that applyOrientationSetting updates a rotation button that has just
            // been found, or skips one that has just been removed.
            setupOverlayButtons();
            applyOrientationSetting();
            applyGestureSettings();
        }
    }


    /**
     * Returns null below API 18, before any DRM objects are built. Key request properties come as
     * a flat array of name/value pairs, and the loop stops at length − 1, so an odd trailing
     * element is ignored: a length of 5 gives pairs (0,1) and (2,3) and drops index 4. An
     * UnsupportedDrmException from the framework DRM goes back to preparePlayer.
     */
    private DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(UUID uuid,
                                         String licenseUrl, String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        if (com.google.android.exoplayer2.util.Util.SDK_INT < 18) {
            return null;
        }
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, createDrmDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return new com.google.android.exoplayer2.drm.DefaultDrmSessionManager<>(uuid,
                FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, null);
    }

    private com.google.android.exoplayer2.source.MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // An override extension gets a leading dot so it can be matched like a file name, e.g.
        // "m3u8" becomes ".m3u8" and yields the HLS type.
        int type = TextUtils.isEmpty(overrideExtension) ? com.google.android.exoplayer2.util.Util.inferContentType(uri)
                : com.google.android.exoplayer2.util.Util.inferContentType("." + overrideExtension);
        // The cases follow ExoPlayer's content types: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other.
        // Any other value throws.
        switch (type) {
            case 0:
                // The manifest is loaded through a new factory without the bandwidth meter, while
                // chunks use the shared metered mediaSourceFactory.
                return new com.google.android.exoplayer2.source.dash.DashMediaSource(uri,
                        buildDataSourceFactory(false), new com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory(mediaSourceFactory),
                        mainHandler, null);
            case 1:
                return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource(uri, buildDataSourceFactory(false),
                        new com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory(mediaSourceFactory), mainHandler, null);
            case 2:
                return new com.google.android.exoplayer2.source.hls.HlsMediaSource(uri, mediaSourceFactory,
                        mainHandler, null);
            case 3:
                // rtmp uris use RtmpDataSource's factory instead of the shared mediaSourceFactory.
                if (uri.getScheme() != null && uri.getScheme().equals("rtmp")) {
                    return new com.google.android.exoplayer2.source.ExtractorMediaSource(uri, new RtmpDataSource.RtmpDataSourceFactory(),
                            new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), mainHandler, null);
                } else {
                    return new com.google.android.exoplayer2.source.ExtractorMediaSource(uri, mediaSourceFactory,
                            new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), mainHandler, null);
                }
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    /**
     * Sets the music stream volume in proportion to the vertical distance since ACTION_DOWN,
     * measured from startVolume, so repeated MOVE events do not add up. An upward drag (negative
     * dY) raises it: with screenSize 1080, maxVolume 15 and dY −360, the change is 5, so a start
     * of 7 becomes 12. The result is clamped to 0…maxVolume.
     */
    private void adjustVolumeByGesture(float dY) {
        if ((volumeGestureEnabled)) {
            try {
                // 0: no gesture yet, 1: volume gesture
                if (gestureMode == 0 || gestureMode == 1) {
                    //noinspection MagicNumber
                    int volumeChange = -(int) ((dY / screenSize) * maxVolume);
                    int newVolume = (int) Math.min(Math.max(startVolume + volumeChange, 0), maxVolume);
                    // The touch is claimed for volume only once the change is non-zero, so a small
                    // wobble can still turn into another gesture.
                    if (volumeChange != 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                        gestureMode = 1;
                        onVolumeChanged(newVolume);
                        showOverlayText("\u00A0" + Integer.toString(newVolume), 1000, R.drawable.ic_supreme_volume);
                    }
                }

            } catch (Exception e) {
                // A failure gives up the claim on the touch, so another gesture can take it over.
                gestureMode = 0;
            }
        }
    }

    /**
     * Seeks by horizontal travel, which is measured in the units onTouchEvent computes for xDp.
     * The move must be mostly horizontal (ratio ≤ 0.5) and at least 1 unit long. The offset is
     * 3000 ms plus 600000·(xDp/8)⁴ ms, so 2 gives about +5.3 s and 8 about +10 minutes, clamped to
     * the start and the duration. During a move only the preview text is shown. The seek happens
     * on touch up, and only while the stock controller is enabled.
     */
    private void seekByGesture(float xMovement, float xDp, boolean touchUp) {

        {
            try {
                // 0: no gesture yet, 3: seek gesture
                if (seekGestureEnabled && xMovement <= .5 && Math.abs(xDp) >= 1 && (gestureMode == 0 || gestureMode == 3)) {
                    gestureMode = 3;
                    if (!touchUp) {
                        resetSeekState();
                    }
                    long maxMillis = player.getDuration();
                    long currentMillis = player.getCurrentPosition();
                    //noinspection MagicNumber
                    int offset = (int) (Math.signum(xDp) * (3000 + 600000 * Math.pow(xDp / 8, 4)));
                    if (offset > 0 && offset + currentMillis > maxMillis) {
                        offset = (int) (maxMillis - currentMillis);
                    }
                    if (offset < 0 && offset + currentMillis < 0) {
                        offset = (int) -currentMillis;
                    }
                    if ((touchUp && controllerEnabled)) {
                        player.seekTo((long) (offset + currentMillis));
                    }
                    String text = String.format("%s [%s%s]",
                            VideoFinder.formatDuration(currentMillis + offset), offset >= 0 ? "+" : "",
                            VideoFinder.formatDuration(offset));
                    showOverlayText(text, 1000, 0);
                }
            } catch (Exception e) {
                gestureMode = 0;
            }
        }
    }





    /**
     * Clears the resume point so that the rebuilt source starts from the default position, and
     * sets needsReload so that preparePlayer rebuilds even though a player exists.
     */
    private void retryPlayback(View view) {
        view.setVisibility(View.GONE);
        resetPlaybackState();
        needsReload = true;
        preparePlayer();
    }

    private void showToastAtView(View view,String message){
        try {
            int[] coords = new int[2];
            view.getLocationInWindow(coords);
            if (coords != null) {
                Toast toast = Toast.makeText(this,
                        message, Toast.LENGTH_SHORT);
                // Places the toast at the view's left edge, just below its bottom in window
                // coordinates.
                toast.setGravity(Gravity.TOP | Gravity.START, coords[0], coords[1] + view.getHeight());
                toast.show();
            }
        } catch (Exception e) {}
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void cancelAnimation (Animation animation){
        animation.cancel();
    }

    private void showPlaybackError(String errorString) {
        // A null message means no specific cause was found, so a generic message is shown.
        showErrorDialog("Cannot play video", errorString != null ? errorString : "Sorry, this video cannot be played.");

    }

    /**
     * Shows the text with an optional left icon (0 means none), stops any running animation and
     * restarts the fade-out.
     */
    private void showOverlayText(String text, int duration, int iconId) {
        try {
            overlayInfoView.setVisibility(View.VISIBLE);
            overlayInfoView.setText(text);
            overlayInfoView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            final Animation animOld = overlayInfoView.getAnimation();
            if (animOld != null && DeviceUtils.hasFroyo()) {
                cancelAnimation(animOld);
            }
            fadeOutAnimation.reset();
            overlayInfoView.startAnimation(fadeOutAnimation);
            // Set invisible right after the fade starts, so the text shows only while the
            // animation plays and stays hidden once it ends.
            overlayInfoView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Shows an error dialog; closing it finishes the activity unless an ad is shown instead.
     *
     * @param title   The title of the error.
     * @param message The error message details.
     */
    private void showErrorDialog(String title, String message) {
        if (!canShowDialogs) {
            return;
        }
        // Only one error dialog at a time; an error arriving while one is on screen is dropped.
        if (dialog == null || !dialog.isShowing()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(title).setMessage(message).setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Finishes the activity only when tryShowAd returns false.
                    if (!tryShowAd()) finish();

                }
            });
            // Overrides the earlier setCancelable(false), so back or an outside touch cancels the
            // dialog and goes through onCancel below.
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!tryShowAd()) finish();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * For a downloadable URL, the confirm button opens the downloader screen with the URL as both
     * the intent data and the "newdownload" extra. Otherwise an information dialog with only a
     * dismiss button is shown.
     */
    private void showDownloadDialog(final String url, boolean isDownloadable) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(true);
        if (isDownloadable) {
            builder.setTitle("Download playing video");
            builder.setMessage("Are you sure to download this video?");
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Intent intent = new Intent();
                    intent.setClass(PlayerActivity.this, DownloaderMainActivity.class);
                    intent.setData(Uri.parse(url));
                    intent.putExtra("newdownload", url);
                    startActivity(intent);
                }
            });
        } else {
            builder.setTitle("Video not downloadable");
            builder.setMessage("Sorry, This video cannot be downloaded");
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        builder.create().show();
    }

    private void showTrackTitle(String[] trackTitles, int index) {
        try {
            // The index is recorded even when no title can be shown, because onPositionDiscontinuity compares against
            // it.
            selectedTrackIndex = index;
            // An index past the end of the titles leaves the title view unchanged.
            if (trackTitles != null && index < trackTitles.length) {
                String title = trackTitles[index];
                if (TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.GONE);
                }else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }
            }
        } catch (Exception e){}
    }

    /**
     * When the launching intent carries a non-empty header bundle, the application builds a
     * factory that sends those headers; otherwise it builds a plain one. The bandwidth meter is
     * attached only on request.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getBundleExtra("Activitylauncher.player_headers");
            if (extras != null && !extras.isEmpty()) {
                return ((HDVideoPlayerApplication) getApplication())

                        .createDefaultDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null, extras);
            }
        }
        return ((HDVideoPlayerApplication) getApplication())
                .createDefaultDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Adds −dY/screenSize·0.07 to the current window brightness on every MOVE event, so with
     * screenSize 1080 and dY −540 each event adds 0.035. The result is clamped to 0.01…1, saved in
     * PlayerSettings and shown on a 0–15 scale, where 0.5 shows as 8.
     */
    private void adjustBrightnessByGesture(float dY) {
        try {
            // 0: no gesture yet, 2: brightness gesture
            if (gestureMode == 0 || gestureMode == 2) {
                // Without this, the window's brightness could still be the "no override" value,
                // and adding the delta to it would clamp straight to 0.01.
                if (brightnessRestorePending) {
                    restoreBrightness();
                }
                //noinspection MagicNumber
                float delta = (-dY / screenSize) * 0.07f;

                if (delta != 0) {
                    gestureMode = 2;
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    float brightness = Math.min(Math.max(layoutParams.screenBrightness + delta, .01f), 1);
                    layoutParams.screenBrightness = brightness;
                    PlayerSettings.setBrightness(brightness);
                    getWindow().setAttributes(layoutParams);
                    int newValue = Math.round(layoutParams.screenBrightness * 15);
                    onVolumeChanged(newValue);
                    showOverlayText("\u00A0" + newValue, 1000, R.drawable.ic_supreme_brightness);
                }
            }
        } catch (Exception e) {
            gestureMode = 0;
        }
    }


    /**
     * The menu opens above its anchor, and item clicks come back to onMenuItemClick.
     */
    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.setGravity(Gravity.TOP);
        popup.inflate(R.menu.popup_video_screen_options);
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }


    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
    private static boolean isBehindLiveWindowError(com.google.android.exoplayer2.ExoPlaybackException e) {
        // only source errors can be caused by falling behind the live window
        if (e.type != 0) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Plain HTTP factory, used only for DRM license requests through HttpMediaDrmCallback.
     */
    private HttpDataSource.Factory createDrmDataSourceFactory(boolean useBandwidthMeter) {
        return ((HDVideoPlayerApplication) getApplication())
                .createHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * On screen rotation requested.
     *
     * @param id the id
     */
    private void setOrientationMode(int id) {
        // id is the orientation stored in the rotation button's tag. Each tap advances landscape →
        // portrait → full sensor → landscape and writes the new tag, so the next tap continues the
        // cycle. The codes 1, 2 and 3 are saved so that applyOrientationSetting restores the same
        // mode.
        switch (id) {
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                if (rotationButton != null) {
                    rotationButton.setImageResource(R.drawable.ic_screen_lock_potrait);
                    rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    showOverlayText("PORTRAIT", 1000, 0);
                }
                PlayerSettings.setVideoScreenOrientation(String.valueOf(2));
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                if (rotationButton != null) {
                    rotationButton.setImageResource(R.drawable.ic_screen_rotation);
                    rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    showOverlayText("AUTO ROTATE", 1000, 0);
                }
                PlayerSettings.setVideoScreenOrientation(String.valueOf(3));
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                if (rotationButton != null) {
                    rotationButton.setImageResource(R.drawable.ic_screen_lock_landscape);
                    rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    showOverlayText("LANDSCAPE", 1000, 0);
                }
                PlayerSettings.setVideoScreenOrientation(String.valueOf(1));
                break;
        }

    }

    /**
     * Showing the button while locked starts the 3 second auto-hide. Hiding it cancels that
     * countdown so it cannot fire later.
     */
    private void setLockButtonVisible(boolean visible) {
        try {
            if (lockButton != null) {
                if (visible) {
                    lockButton.setVisibility(View.VISIBLE);
                    if (screenLocked) {
                        scheduleOverlayHide();
                    }
                } else {
                    handler.removeCallbacks(hideOverlayTask);
                    lockButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            //not critical
        }
    }

    /**
     * Update padding.
     *
     * @param orientation the orientation
     */
    private void updatePlayerPadding(int orientation) {
        // In landscape the right padding equals the navigation bar height, with a dimension
        // resource as fallback when the height is reported as −1. In portrait the side padding is
        // removed. Top padding is kept in both cases, and other orientations are left alone.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                int navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(this);
                int paddingTop = contentView.getPaddingTop();
                if (navigationBarHeight > -1) {
                    contentView.setPadding(0, paddingTop, navigationBarHeight, 0);
                } else {
                    contentView.setPadding(0, paddingTop, (int) getResources().getDimension(R.dimen.default_actionbar_marginright), 0);
                }
            } catch (Exception e) {
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int paddingTop = contentView.getPaddingTop();
            contentView.setPadding(0, paddingTop, 0, 0);
        }
    }

    private void onVolumeChanged(int volume) {
        //do nothing
    }

    /**
     * A position above −1 clears that playlist entry's saved position; otherwise the current
     * window's entry is cleared. It runs when playback moves to another entry or ends, so those
     * entries start from the beginning next time.
     */
    private void clearCachedPosition(int position) {
        try {
            if (player != null) {
                if (position > -1) {
                    DurationCache.removeDurationAt(mediaFolder, position);
                } else {
                    DurationCache.removeDurationAt(mediaFolder, player.getCurrentWindowIndex());
                }
            }
        } catch (Exception e) {

        }
    }

    private void showStringToast(int resId) {
        showToast(getString(resId));
    }

    private void scheduleHideControls(int delay) {
        // Removing first keeps a single pending hide, timed from the latest call.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, delay);
    }



    private void hideControlsSafely() {
        try {
            hideControls();
        } catch (Exception e) {
            //ignore
        }
    }

    private void applyGestureSettings() {
        // Only ever turns hide-on-touch off; a later setting of true does not turn it back on
        // here.
        if (!PlayerSettings.isHideControlOnTouch()) playerView.setControllerHideOnTouch(false);

            // Runs after initOverlays during onCreate, so the saved setting replaces the true that
            // initOverlays sets.
            brightnessGestureEnabled = PlayerSettings.isBrightnessControl();
            volumeGestureEnabled = PlayerSettings.isVolumeControl();
            seekGestureEnabled = PlayerSettings.isSeekControl();

    }

    private void applyOrientationSetting() {
        // Maps saved code 3 to full sensor, 2 to portrait and anything else, including 1, to
        // landscape, and updates the rotation button to match. Unlike setOrientationMode, it shows
        // no overlay text.
        int orientation = PlayerSettings.getVideoScreenOrientation();
        switch (orientation) {
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                if (rotationButton != null) {
                    rotationButton.setImageResource(R.drawable.ic_screen_rotation);
                    rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                if (rotationButton != null) {
                    rotationButton.setImageResource(R.drawable.ic_screen_lock_potrait);
                    rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                if (rotationButton != null) {
                    rotationButton.setImageResource(R.drawable.ic_screen_lock_landscape);
                    rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }

        }
    }

    private void updatePaddingForCurrentOrientation() {
        updatePlayerPadding(getResources().getConfiguration().orientation);
    }

    private void setupOverlayButtons() {
            // Each optional button is either found and wired, or hidden and set to null when its
            // setting is off. Other code relies on null meaning the button is disabled.
            if (PlayerSettings.isShowRotationButton()) {
                rotationButton = (ImageView) findViewById(R.id.item_screen_rotation);
                rotationButton.setOnClickListener(this);
                rotationButton.setOnLongClickListener(this);
            } else if (rotationButton != null) {
                rotationButton.setVisibility(View.GONE);
                rotationButton = null;
            }
            if (PlayerSettings.isShowLockButton()) {
                lockButton = (ImageView) findViewById(R.id.item_screen_lock);
                lockButton.setOnClickListener(this);
                lockButton.setOnLongClickListener(this);
            } else if (lockButton != null) {
                lockButton.setVisibility(View.GONE);
                lockButton = null;
            }
            if (PlayerSettings.isShowVideoResize()) {
                layoutButton = (ImageView) findViewById(R.id.item_screen_layout_change);
                layoutButton.setOnClickListener(this);
                layoutButton.setOnLongClickListener(this);
            } else if (layoutButton != null) {
                layoutButton.setVisibility(View.GONE);
                layoutButton = null;
            }
    }

    private void refreshPlayerView() {
        if (playerView != null) {
        }
    }


    // Activity lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Playback starts on its own the first time the player is prepared.
        playWhenReady = true;
        // −1 keeps onPositionDiscontinuity from clearing saved positions until a playlist title
        // has been shown.
        selectedTrackIndex = -1;
        resetPlaybackState();

        // Must exist before the first preparePlayer, because buildMediaSource reads it.
        mediaSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // Installed only when another handler is the default, so repeated creations reuse the same
        // cookie store.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        setContentView(R.layout.player_activity);
        setupAds();
        final View root = findViewById(R.id.root);
        customActionBar = findViewById(R.id.custom_actionbar);
        downloadButton = findViewById(R.id.item_video_downloader);
        videoTrackButton = findViewById(R.id.item_video_track_selector);
        audioTrackButton = findViewById(R.id.item_audio_track_selector);
        final View moreButton = findViewById(R.id.item_more);
        final View backButton = findViewById(R.id.item_back_button);
        progressView = findViewById(R.id.player_progress);
        titleView = (TextView) findViewById(R.id.txt_video_title);
        retryView = findViewById(R.id.img_view_retry);
        retryView.setOnClickListener(this);

        downloadButton.setOnClickListener(this);
        videoTrackButton.setOnClickListener(this);
        audioTrackButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rootView = root;

        videoTrackButton.setOnLongClickListener(this);
        audioTrackButton.setOnLongClickListener(this);
        downloadButton.setOnLongClickListener(this);


        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        // contentView and customActionBar are the same view, so padding changes move the custom
        // action bar.
        contentView = customActionBar;


        // setupOverlayButtons must run before applyOrientationSetting so that the rotation button
        // gets its icon and tag. initOverlays must run before applyGestureSettings so that the
        // saved brightness setting wins.
        setupOverlayButtons();
        initOverlays();
        applyOrientationSetting();
        applyGestureSettings();
        updatePaddingForCurrentOrientation();

    }

    private void initOverlays() {
        // Without an AudioManager, maxVolume stays 0 and volume gestures never change anything.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        brightnessRestorePending = true;
        overlayInfoView = (TextView) findViewById(R.id.player_overlay_info);
        canShowDialogs = true;
        brightnessGestureEnabled = true;
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_rotate);
        // Runs while brightnessRestorePending is already set, so a failure here is retried by the
        // first brightness gesture.
        restoreBrightness();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Releasing stores the old video's position first. The cleared player then makes onResume
        // build a new one for the new intent.
        releasePlayer();
        playWhenReady = true;
        // Cleared after the release so that the new content does not inherit the old window and
        // position.
        resetPlaybackState();
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (com.google.android.exoplayer2.util.Util.SDK_INT > 23) {
            preparePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prepare and release are paired by SDK_INT. Above 23 they happen in onStart and onStop;
        // otherwise they happen in onResume and onPause. Changing one side requires changing the
        // other. The player == null check also rebuilds after onNewIntent released the player, or
        // after an earlier preparation stopped before creating one.
        if (com.google.android.exoplayer2.util.Util.SDK_INT <= 23 || player == null) {
            preparePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (com.google.android.exoplayer2.util.Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (com.google.android.exoplayer2.util.Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    // Activity input

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // See whether the player view wants to handle media or DPAD keys events.
        playerView.showController();
        // The activity's own handling goes first, and the player view only gets keys that the
        // activity did not consume. The controller is shown for every key either way.
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches never reach the gesture code; they only bring back the lock button
        // with its auto-hide.
        if (screenLocked) {
            setLockButtonVisible(true);
            return true;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (screenSize == 0) {
            // The smaller side is used so that gesture sensitivity is the same in portrait and
            // landscape.
            screenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        float yChanged = event.getRawY() - touchStartY;
        float xChanged = event.getRawX() - touchStartX;
        // A purely vertical move divides by zero and gives infinity, which counts as vertical
        // below.
        float movementRatio = Math.abs(yChanged / xChanged);
        // horizontal movement in centimeters
        float xGestureSize = xChanged / metrics.xdpi * 2.54F;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                gestureMode = 0;
                touchStartX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                // A tap that started no gesture toggles the custom controls, but only while the
                // stock controller is off.
                if (gestureMode == 0) {
                    try {
                        if (!controllerEnabled) {
                            toggleControls();
                            scheduleHideControls(3000);
                        }
                    } catch (Exception e) {
                    }
                }
                // Touch up is when a seek gesture is actually applied.
                seekByGesture(movementRatio, xGestureSize, true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only clearly vertical moves, where vertical travel is more than twice the
                // horizontal, adjust volume or brightness.
                if (movementRatio > 2) {
                    // Left half is brightness and right half is volume. With brightness gestures
                    // off, the whole screen controls volume. A touch starting exactly on the
                    // midpoint adjusts neither.
                    if (!brightnessGestureEnabled || touchStartX > metrics.widthPixels / 2) {
                        adjustVolumeByGesture(yChanged);
                    }
                    if (brightnessGestureEnabled && touchStartX < metrics.widthPixels / 2) {
                        adjustBrightnessByGesture(yChanged);
                    }
                }
                seekByGesture(movementRatio, xGestureSize, false);
                break;
            default:
                break;
        }
        // Reports the touch as handled only once a gesture has claimed it.
        return gestureMode != 0;
    }

    private void preparePlayer() {
        // closeRequested comes from the base activity; when it is set, no player is built.
        if (closeRequested) return;
        preparing = true;
        Intent intent = getIntent();
        boolean newPlayer = (player == null);
        if (newPlayer) {
            // The DRM scheme comes as a UUID string extra, and DRM is set up only when it is
            // present.
            UUID drmSchemeUuid = intent.hasExtra("drm_scheme_uuid")
                    ? UUID.fromString(intent.getStringExtra("drm_scheme_uuid")) : null;
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            if (drmSchemeUuid != null) {
                try {
                    drmSessionManager = createDrmSessionManager(drmSchemeUuid,
                            intent.getStringExtra("drm_license_url"),
                            intent.getStringArrayExtra("drm_key_request_properties"));
                } catch (UnsupportedDrmException exception) {
                    // A toast is chosen from the API level and the exception reason. Returning
                    // leaves player null, so the next onResume tries again.
                    showStringToast(com.google.android.exoplayer2.util.Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                            : (exception.reason == 1
                            ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown));
                    return;
                }
            }

            // 0: extensions off, 1: extensions on, 2: prefer extension decoders
            int extensionDecoderMode =
                    ((HDVideoPlayerApplication) getApplication()).isExtensionsBuild()
                            ? intent.getBooleanExtra("prefer_extension_decoders", false)
                            ? 2
                            : 1
                            : 0;
            com.google.android.exoplayer2.DefaultRenderersFactory renderersFactory = new com.google.android.exoplayer2.DefaultRenderersFactory(this,
                    drmSessionManager, extensionDecoderMode);

            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
            // The helper and the selector are created together and cleared together in
            // releasePlayer.
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
            // Cleared so the first onTracksChanged of the new player checks renderer support
            // again.
            lastTrackGroups = null;
            player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            player.addListener(this);

            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
        }
        // Either a fresh player or needsReload means the media source must be built and prepared.
        if (newPlayer || needsReload) {
            String urlData = intent.getStringExtra("data_url");
            Uri uri = null;
            if (urlData != null) {
                if (urlData.startsWith(" ") || urlData.endsWith(" ")) {
                    urlData = urlData.trim();
                }

                // rtmp and m3u8 streams turn off the stock controller, which also turns off
                // seeking, position saving and the download button for this activity.
                if (urlData.startsWith("rtmp") || urlData.contains("m3u8")) {
                    controllerEnabled = false;
                    playerView.setUseController(false);
                }
                uri = Uri.parse(urlData);
            }

            // Falls back to the intent's data URI when there is no "data_url" extra.
            if (uri == null) {
                uri = intent.getData();
            }

            if (controllerEnabled && uri != null) {
                try {
                    currentUrl = uri.toString();
                    // The download button is shown only for http or https URLs.
                    if (currentUrl != null && currentUrl.startsWith("http")) {
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            String[] extensions;
            Uri[] uris;
            if (uri != null) {
                uris = new Uri[]{uri};
                extensions = new String[]{intent.getStringExtra("extension")};
            } else {
                // The playlist is handed over through a static field and cleared at once, so it is
                // used only by this load. mediaFolder keeps it for later reloads.
                if (DurationCache.currentFolder != null) mediaFolder = DurationCache.currentFolder;
                DurationCache.currentFolder = null;
                String path = intent.getStringExtra("MEDIA_FOLDER_VIDEO_PATH");
                int position = intent.getIntExtra("MEDIA_FOLDER_POSITION", -1);
                // A playlist is used only for a valid position within it; otherwise the single
                // path extra is played.
                if (position != -1 && mediaFolder != null && mediaFolder.getVideos() != null && position < mediaFolder.getVideos().size()) {
                    ArrayList<VideoFile> filePaths = mediaFolder.getVideos();
                    uris = new Uri[filePaths.size()];
                    trackTitles = new String[filePaths.size()];
                    // Left full of nulls, so buildMediaSource infers each entry's type from its
                    // URI.
                    extensions = new String[filePaths.size()];
                    for (int i = 0; i < filePaths.size(); i++) {
                        VideoFile item = filePaths.get(i);
                        uris[i] = Uri.parse(item.getUrl());
                        trackTitles[i] = item.getName();
                    }
                    // Only a fresh start uses the intent's position and cached time. After a
                    // release, resumeWindow already holds the saved window, so playback continues
                    // where it was.
                    if (resumeWindow == -1) {
                        resumeWindow = position;
                        showTrackTitle(trackTitles, resumeWindow);
                        resumePosition = DurationCache.getDurationAt(filePaths, position);
                    }
                } else {
                    uris = new Uri[]{Uri.parse(path)};
                    extensions = new String[]{intent.getStringExtra("extension")};
                }
            }
            // When a storage permission request is needed, loading stops here and needsReload is
            // set. onRequestPermissionsResult then calls preparePlayer again, and this branch runs
            // with the existing player.
            if (com.google.android.exoplayer2.util.Util.maybeRequestReadExternalStoragePermission(this, uris)) {
                needsReload = true;
                return;
            }

            com.google.android.exoplayer2.source.MediaSource[] mediaSources = new com.google.android.exoplayer2.source.MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
            }
            // A single source is used as is, while several are wrapped together in one ConcatenatingMediaSource.
            com.google.android.exoplayer2.source.MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                    : new com.google.android.exoplayer2.source.ConcatenatingMediaSource(mediaSources);


            // With a resume point, e.g. window 2 at 45000 ms, the player seeks there and prepare
            // keeps that position. Without one, prepare resets to the default position.
            boolean haveResumePosition = resumeWindow != -1;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            player.prepare(mediaSource, !haveResumePosition, false);
            needsReload = false;
            updateTrackButtons();

        }
        // Controls start hidden after each prepare.
        hideControlsSafely();
        hideControlsIfNeeded();

    }

    private void releasePlayer() {
        // Unlocks the screen so that the next player is not stuck behind a lock nobody can see.
        screenLocked = false;
        if (player != null) {
            // The play flag and position are read before release because the player cannot be
            // queried afterwards.
            playWhenReady = player.getPlayWhenReady();
            saveState();
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
        }
    }

    private void saveState() {
        // An unseekable window, such as a live stream, stores the sentinel instead of a position,
        // so it restarts at the default position.
        resumeWindow = player.getCurrentWindowIndex();
        boolean isSeekable = player.isCurrentWindowSeekable();
        resumePosition = isSeekable ? Math.max(0, player.getCurrentPosition()) : -9223372036854775807L;

        if (controllerEnabled && isSeekable) {
            savePosition();
        }
    }

    /**
     * Saves the position for the current playlist entry only while it is before the duration. A
     * position at the end, or an unknown duration, stores nothing.
     */
    private void savePosition() {
        try {
            long currentDuration = resumePosition;
            if (currentDuration < player.getDuration())
                DurationCache.storeDurationAt(mediaFolder, resumeWindow, currentDuration);
        } catch (Exception e) {
        }
    }

    private void resetPlaybackState() {
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }

    private void maybeShowAd() {
        // A rewarded ad type schedules that ad after the delay from the intent. Any other type may
        // prepare an interstitial.
        if (PlaybackUtils.isRewardedAd(getIntent().getIntExtra("INTENT_EXTRA_AD_TYPE", -1))) {
            long delay = PlaybackUtils.toDelayMillis(getIntent().getIntExtra("REWARDED_AD_DELAY", 0));
            scheduleRewardedAd(delay);
        } else {
            try {
                // Flag 1 always allows the interstitial. Flag 2 hides it for folder playback,
                // which is recognised by the path extra, and flag 3 hides it for all playback. Any
                // other value allows it, and so does an exception.
                int hideInterstitial = RemoteConfig.getHideInterstitialFlag();
                if (hideInterstitial != 1) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        boolean hide = intent.getStringExtra("MEDIA_FOLDER_VIDEO_PATH") != null
                                ? hideInterstitial == 2 || hideInterstitial == 3
                                : hideInterstitial == 3;
                        if (hide) {
                            return;
                        }
                    }
                }

            } catch (Exception e) {
            }

            prepareInterstitial();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_back_button:
                if (!tryShowAd()) finish();
                break;
            case R.id.item_video_downloader:
                // Only http URLs that are not m3u8 playlists are offered for download; anything
                // else gets the not-downloadable dialog.
                if (currentUrl != null && !currentUrl.contains(".m3u8") && currentUrl.startsWith("http")) {
                    showDownloadDialog(currentUrl, true);
                } else
                    showDownloadDialog(currentUrl, false);
                break;
            case R.id.item_screen_rotation:
                // The tag holds the current orientation, set by setOrientationMode or
                // applyOrientationSetting.
                final Integer selectedOrientation = (Integer) view.getTag();
                if (selectedOrientation != null) {
                    setOrientationMode(selectedOrientation);
                }
                refreshPlayerView();

                break;
            case R.id.item_screen_lock:
                // Locking hides the custom controls, which happens only while the stock controller
                // is off. onTouchEvent then swallows touches until unlock.
                if (screenLocked) {
                    screenLocked = false;
                    showControlsIfNeeded();
                    showOverlayText("UNLOCKED", 1000, 0);

                } else {
                    screenLocked = true;
                    hideControlsIfNeeded();
                    showOverlayText("LOCKED", 1000, 0);


                }
                break;
            case R.id.item_screen_layout_change:
                // Cycles FILL (3) → FILL WIDTH (1) → FILL HEIGHT (2) → FIT (0). Since 0 and the
                // initial −1 both hit the default case, the cycle starts again at FILL.
                switch (resizeMode) {
                    case 1:
                        playerView.setResizeMode(2);
                        resizeMode = 2;
                        showOverlayText("FILL HEIGHT", 1000, 0);
                        break;
                    case 2:
                        playerView.setResizeMode(0);
                        resizeMode = 0;
                        showOverlayText("FIT", 1000, 0);
                        break;
                    case 3:
                        playerView.setResizeMode(1);
                        resizeMode = 1;
                        showOverlayText("FILL WIDTH", 1000, 0);
                        break;
                    default:
                        playerView.setResizeMode(3);
                        resizeMode = 3;
                        showOverlayText("FILL", 1000, 0);

                }
                break;
            case R.id.img_view_retry:
                retryPlayback(view);
                break;
            case R.id.item_more:
                showPopupMenu(view);
                break;
            case R.id.item_video_track_selector:
                // trackSelectionHelper is non-null whenever trackSelector is. The tag is the
                // renderer index written by updateTrackButtons.
                if(trackSelector !=null){
                    if (trackSelector.getCurrentMappedTrackInfo() !=null) {
                        trackSelectionHelper.showSelectionDialog(this, "Video", trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
                    }
                    refreshPlayerView();
                }
                break;
            case R.id.item_audio_track_selector:
                if(trackSelector !=null){
                    if (trackSelector.getCurrentMappedTrackInfo() !=null) {
                        trackSelectionHelper.showSelectionDialog(this, "Audio", trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
                    }
                    refreshPlayerView();

                }

                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Padding is updated only for landscape and portrait; other values leave it unchanged.
            if (newConfig != null) {
                if (newConfig.orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    updatePlayerPadding(newConfig.orientation);
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    updatePlayerPadding(newConfig.orientation);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Pauses right after the back handling so that sound stops before the lifecycle
            // releases the player.
            if (player != null) player.setPlayWhenReady(false);
        } catch (Exception e) {
            //not important
        }
    }

    // Permission management methods

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked. A grant repeats preparePlayer, which builds the source
        // because needsReload was set; a denial finishes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            preparePlayer();
        } else {
            showStringToast(R.string.storage_permission_denied);
            finish();
        }
    }



    @Override
    public boolean onLongClick(View v) {
        // Long presses show a hint toast under the button and consume the press. Unknown views
        // return false.
        switch (v.getId()){
            case R.id.item_back_button:
                showToastAtView(v,"Close Video Player");
                refreshPlayerView();
                break;
            case R.id.item_video_downloader:
                showToastAtView(v,"Download Video");
                refreshPlayerView();
                break;
            case R.id.item_screen_rotation:
                showToastAtView(v,"Change Screen Orientation");
                refreshPlayerView();
                break;
            case R.id.item_screen_lock:
                if(screenLocked)
                    showToastAtView(v,"Unlock Screen");
                else
                    showToastAtView(v,"Lock Screen");
                refreshPlayerView();
                break;
            case R.id.item_screen_layout_change:
                showToastAtView(v,"Change Video Display Mode");
                refreshPlayerView();
                break;
            case R.id.item_video_track_selector:
                showToastAtView(v,"Change Video Quality");
                refreshPlayerView();
                break;
            case R.id.item_audio_track_selector:
                showToastAtView(v,"Change Audio Track");
                refreshPlayerView();
                break;
            default:
                return false;

        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_action_settings:
                    IntentLauncher.openSettings(this);
                break;
        }
        // Returns false even when it handled the settings item.
        return false;
    }

    @Override
    public void onPositionDiscontinuity() {
        try {
            // Runs only for playlists, where selectedTrackIndex has been set. Moving to another
            // entry clears the saved position of the entry that was left and shows the new title.
            if (selectedTrackIndex >-1 && player != null){
                int currentVideoIndex = player.getCurrentWindowIndex();
                if (selectedTrackIndex != currentVideoIndex) {
                    clearCachedPosition(selectedTrackIndex);
                    showTrackTitle(trackTitles, currentVideoIndex);
                }
            }

        } catch (Exception e){}
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Mirrors the stock controller's visibility onto the activity's own overlays and system
        // bars.
        if (visibility ==View.VISIBLE){
            try {
                showControls();
            } catch (Exception e) {
            }
        } else {
            hideControls();
        }
    }

    // Player event listener implementation

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The retry view shown when playback ended is hidden on the next state change, such as a
        // new prepare.
        if (retryShown){
            if (retryView !=null)
                    if (retryView.getVisibility() != View.GONE) retryView.setVisibility(View.GONE);
            retryShown = false;
        }
        switch (playbackState){
            // buffering
            case 2:
                setProgressVisibility(View.VISIBLE);
                break;
            // ended
            case 4:
                resetTrackState();
                // A finished video forgets its saved position, so it starts from the beginning
                // next time.
                if (controllerEnabled)
                    clearCachedPosition(-1);
                if (retryView !=null){
                    retryView.setVisibility(View.VISIBLE);
                    retryShown = true;
                }
                setProgressVisibility(View.GONE);
                break;
            // ready
            case 3:
                setProgressVisibility(View.GONE);
                // The first READY state of this activity triggers the ad logic once.
                if (!playbackStarted) {
                    playbackStarted = true;
                    maybeShowAd();
                }
                // With the stock controller off, the custom controls are hidden once the first
                // prepare reaches READY.
                if (preparing && !controllerEnabled) {
                    preparing = false;
                    hideControls();
                }

                break;
            default:
                break;
        }
        // Runs on every state change, since the mapped tracks may only become known after
        // preparation.
        updateTrackButtons();
    }

    @Override
    public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
        String errorString = null;
        // renderer error
        if (error.type == 1) {
            Exception cause = error.getRendererException();
            if (cause instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName != null) {
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                } else if (decoderInitializationException.getCause() instanceof com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException) {
                    errorString = getString(R.string.error_querying_decoders);
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = getString(R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType);
                } else {
                    errorString = getString(R.string.error_no_decoder,
                            decoderInitializationException.mimeType);
                }
            }
        }
        // Set before either branch, so the next preparePlayer, from a retry or a resume, builds a
        // new source.
        needsReload = true;
        // Falling behind a live window restarts at the default position, the live edge, without
        // showing an error.
        if (isBehindLiveWindowError(error)) {
            resetPlaybackState();
            preparePlayer();
        } else {
            // Saves where playback stopped so that a later reload resumes there. The track pickers
            // are hidden because their tags may no longer match the renderers.
            saveState();
            updateTrackButtons();
            resetTrackState();
            hideTrackButtons();
            showPlaybackError(errorString);

        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        updateTrackButtons();
        // Checks renderer support once for each new set of track groups. Unsupported video shows
        // the error dialog, while unsupported audio only shows a toast.
        if (trackGroups != lastTrackGroups) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // 2: video renderer, 1: audio renderer; result 1 means unsupported tracks
                if (mappedTrackInfo.getTrackTypeRendererSupport(2) == 1) {
                    showPlaybackError(getString(R.string.error_unsupported_video));
                }
                if (mappedTrackInfo.getTrackTypeRendererSupport(1) == 1) {
                    showStringToast(R.string.error_unsupported_audio);
                }
            }
            lastTrackGroups = trackGroups;
        }
    }

    // Internal methods

    private void hideTrackButtons() {
        // Hides both track pickers; updateTrackButtons shows them again once tracks are mapped.
        try {
            if (videoTrackButton !=null)
                videoTrackButton.setVisibility(View.GONE);
            if (audioTrackButton !=null)
                audioTrackButton.setVisibility(View.GONE);
        } catch (Exception e){}
    }

}
