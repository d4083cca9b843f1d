package com.welravia.videodownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.testing.TestServer;
import com.welravia.videodownloader.helper.DurationCache;
import com.welravia.videodownloader.model.StreamItem2;
import com.welravia.videodownloader.model.VideoPlaylist;
import com.welravia.videodownloader.util.PlayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static com.welravia.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5 and 15: the player opens local and served media, fails into its own error dialog and applies settings. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlayTest {

    static TextView dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
    }

    private static PlayerActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    /** A tap on the video, then the 300 ms the overlay takes to follow. */
    private static void tap(Activity activity) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 200, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void servedStreamIsOpenedWithItsHeadersAndOffersDownload() throws Exception {
        try (TestServer server = new TestServer()) {
            server.put("/clip.mp4", new byte[4096], "video/mp4");
            Bundle headers = new Bundle();
            headers.putString("User-Agent", "PlayTest/1");
            headers.putString("X-Token", "abc");
            PlayerActivity player = start(new Intent().putExtra("data_url", server.url("/clip.mp4"))
                    .putExtra("Activitylauncher.player_headers", headers));
            View progress = player.findViewById(R.id.player_progress);
            waitFor(() -> !server.requestPaths.isEmpty() && progress.getVisibility() == View.GONE);
            assertEquals("PlayTest/1", server.requestHeaders.get(0).getFirst("User-Agent"));
            assertEquals("abc", server.requestHeaders.get(0).getFirst("X-Token"));
            assertEquals(null, dialogMessage());
            assertEquals(View.VISIBLE, player.findViewById(R.id.item_video_downloader).getVisibility());

            // Taps bring the hidden controls back and hide them; left alone, they hide after a while.
            View controls = player.findViewById(R.id.custom_actionbar);
            assertEquals(View.GONE, controls.getVisibility());
            tap(player);
            assertEquals(View.VISIBLE, controls.getVisibility());
            tap(player);
            assertEquals(View.GONE, controls.getVisibility());
            tap(player);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(View.GONE, controls.getVisibility());
        }
    }

    @Test
    public void folderPlaylistStartsAtItsPositionAndShowsThatTitle() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = Files.createTempDirectory("folder").toFile();
        ArrayList<StreamItem2> videos = new ArrayList<>();
        for (String name : new String[]{"first.mp4", "second.mp4"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), new byte[1024]);
            videos.add(new StreamItem2(name, file.getPath(), null, null, 0, 1024));
        }
        DurationCache.currentFolder = new VideoPlaylist("folder", videos, 0);
        PlayerActivity player = start(new Intent().putExtra("MEDIA_FOLDER_VIDEO_PATH", videos.get(1).getUrl())
                .putExtra("MEDIA_FOLDER_POSITION", 1));
        TextView title = player.findViewById(R.id.txt_video_title);
        View progress = player.findViewById(R.id.player_progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("second.mp4", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(null, dialogMessage());
    }

    @Test
    public void unreachableFileAndRtmpStreamEndInTheErrorDialog() throws Exception {
        for (String url : new String[]{"http://127.0.0.1:1/none.mp4", "rtmp://127.0.0.1:1/live/stream"}) {
            PlayerActivity player = start(new Intent().putExtra("data_url", url));
            waitFor(() -> dialogMessage() != null);
            assertEquals("Sorry, this video cannot be played.", dialogMessage().getText().toString());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.isFinishing());
            ShadowDialog.reset();
        }
    }

    @Test
    public void settingChangedFromThePlayerMenuIsAppliedOnReturn() {
        PlayerSettings.clearCache();
        PlayerActivity player = start(new Intent().putExtra("data_url", "http://127.0.0.1:1/none.mp4"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        player.onMenuItemClick(new RoboMenuItem(R.id.popup_action_settings));
        ShadowActivity.IntentForResult settings = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(201, settings.requestCode);
        AppSettingsActivity screen = Robolectric.buildActivity(AppSettingsActivity.class, settings.intent).setup().get();
        ((ListPreference) screen.findPreference(screen.getString(R.string.list_pref_video_screen_orientation))).setValue("2");
        shadowOf(player).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
    }
}
