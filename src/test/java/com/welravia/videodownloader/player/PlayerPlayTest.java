/*
 * Runs PlayerActivity under Robolectric on served, local-folder and unreachable media, and checks
 * a setting coming back from AppSettingsActivity. start builds and sets up the player from an
 * intent, tap sends a down/up pair and then advances the main looper, and dialogMessage reads the
 * text of the latest showing dialog (LinkPlayTest uses it too). For folder playback,
 * ShadowMediaExtractor is given tracks with durations for each file. position reads the player's
 * private SimpleExoPlayer by reflection, and play drives FolderVideoActivity's row popup to start
 * a player. Time moves only through the main looper's idleFor, and the assertions expect playback
 * positions to advance by exactly the idled time.
 */
package com.welravia.videodownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.welravia.testing.TestServer;
import com.welravia.videodownloader.adapter.VideoAdapter;
import com.welravia.videodownloader.helper.DurationCache;
import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.model.VideoPlaylist;
import com.welravia.videodownloader.ui.TestViews;
import com.welravia.videodownloader.util.PlayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * Null when there is no dialog or the latest one is hidden, so a wait on it ends only once a
     * dialog is visible.
     */
    static TextView dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
    }

    /**
     * setClass replaces any component already on the intent.
     */
    private static PlayerActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    /** A tap on the video, then the 300 ms the overlay takes to follow. */
    private static void tap(Activity activity) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events fall at x 100, y 200, with down and event times of 0 and no meta state.
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 200, 0));
        }
        // 400 ms covers the 300 ms overlay delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void servedStreamIsOpenedWithItsHeadersAndOffersDownload() throws Exception {
        try (TestServer server = new TestServer()) {
            // The 4096 zero bytes are no real video; the test checks only the request headers, the
            // absence of an error dialog and the download button.
            server.put("/clip.mp4", new byte[4096], "video/mp4");
            Bundle headers = new Bundle();
            headers.putString("User-Agent", "PlayTest/1");
            headers.putString("X-Token", "abc");
            // The bundle under Activitylauncher.player_headers is sent as request headers, which
            // the server's first recorded request confirms.
            PlayerActivity player = start(new Intent().putExtra("data_url", server.url("/clip.mp4"))
                    .putExtra("Activitylauncher.player_headers", headers));
            View progress = player.findViewById(R.id.player_progress);
            // Waiting for both the first request and the hidden progress view ensures the headers
            // were recorded and loading has settled.
            waitFor(() -> !server.requestPaths.isEmpty() && progress.getVisibility() == View.GONE);
            assertEquals("PlayTest/1", server.requestHeaders.get(0).getFirst("User-Agent"));
            assertEquals("abc", server.requestHeaders.get(0).getFirst("X-Token"));
            assertEquals(null, dialogMessage());
            assertEquals(View.VISIBLE, player.findViewById(R.id.item_video_downloader).getVisibility());

            // Taps bring the hidden controls back and hide them; left alone, they hide after a while.
            View controls = player.findViewById(R.id.custom_actionbar);
            // The controls start hidden and each tap toggles them. The third tap shows them again,
            // so after five idle seconds they are hidden by the timeout, not by a tap.
            assertEquals(View.GONE, controls.getVisibility());
            tap(player);
            assertEquals(View.VISIBLE, controls.getVisibility());
            tap(player);
            assertEquals(View.GONE, controls.getVisibility());
            tap(player);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(View.GONE, controls.getVisibility());

            // An https stream is offered for download as well, here once it has failed to open.
            PlayerActivity secure = start(new Intent().putExtra("data_url", "https://127.0.0.1:1/clip.mp4"));
            waitFor(() -> dialogMessage() != null);
            secure.findViewById(R.id.item_video_downloader).performClick();
            assertEquals("Are you sure to download this video?", dialogMessage().getText().toString());
        }
    }

    @Test
    public void folderPlaylistStartsAtItsPositionAndShowsThatTitle() throws Exception {
        File dir = Files.createTempDirectory("folder").toFile();
        ArrayList<VideoFile> videos = new ArrayList<>();
        for (String name : new String[]{"first.mp4", "second.mp4"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), new byte[1024]);
            videos.add(new VideoFile(name, file.getPath(), null, null, 0, 1024));
        }
        // The playlist is placed in the static DurationCache.currentFolder before the player
        // starts, and the intent's path and position 1 select second.mp4.
        DurationCache.currentFolder = new VideoPlaylist("folder", videos, 0);
        PlayerActivity player = start(new Intent().putExtra("MEDIA_FOLDER_VIDEO_PATH", videos.get(1).getUrl())
                .putExtra("MEDIA_FOLDER_POSITION", 1));
        // The player asks for the storage permission first and plays once it is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric shows no permission prompt, so the result callback is called directly with
        // request code 0 after the grant.
        player.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TextView title = player.findViewById(R.id.txt_video_title);
        View progress = player.findViewById(R.id.player_progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("second.mp4", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(null, dialogMessage());
    }

    /** The folder row's popup item, then the player it starts, once that player is ready. */
    private static ActivityController<PlayerActivity> play(FolderVideoActivity folder, int itemId) throws Exception {
        RecyclerView list = folder.findViewById(R.id.list);
        // findViewHolderForAdapterPosition finds only rows that have been laid out, so the rows
        // must exist before the holder at position 0 is looked up.
        TestViews.rows(list, R.id.item_name);
        ((VideoAdapter.VideoViewHolder) list.findViewHolderForAdapterPosition(0)).onMenuItemClick(new RoboMenuItem(itemId));
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(folder).getNextStartedActivity()).setup();
        // Waits until the new player's window is seekable, so that position is meaningful to
        // callers.
        waitFor(() -> position(player.get()) >= 0);
        return player;
    }

    /** Where the player is, or -1 while it is not ready. */
    private static long position(PlayerActivity activity) {
        // Reads the private field by the name "player"; renaming that field in PlayerActivity
        // breaks this helper.
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        return player.isCurrentWindowSeekable() ? player.getCurrentPosition() : -1;
    }

    @Test
    public void folderPlaysOnItsClockResumesChoosesTracksAndMovesOn() throws Exception {
        // Granting the permission up front lets the player start without the permission callback
        // used in the other folder test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = Files.createTempDirectory("Shows").toFile();
        ArrayList<VideoFile> videos = new ArrayList<>();
        // Each row holds the file name, its length in seconds and then its track mime types: ep1
        // has two audio tracks and ep2 has one. KEY_DURATION is in microseconds, so 125 becomes
        // 125_000_000.
        for (String[] show : new String[][]{{"ep1.mp4", "125", "video/avc", "audio/mp4a-latm", "audio/ac3"},
                {"ep2.mp4", "60", "video/avc", "audio/mp4a-latm"}}) {
            File file = new File(dir, show[0]);
            Files.write(file.toPath(), new byte[1024]);
            videos.add(new VideoFile(show[0], file.getPath(), null, null, 0, 1024));
            for (int i = 2; i < show.length; i++) {
                MediaFormat format = new MediaFormat();
                format.setString(MediaFormat.KEY_MIME, show[i]);
                format.setLong(MediaFormat.KEY_DURATION, Long.parseLong(show[1]) * 1_000_000);
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[0]);
            }
        }
        FolderVideoActivity folder = Robolectric.buildActivity(FolderVideoActivity.class,
                new Intent().putExtra("mediaitems", new VideoPlaylist("Shows", videos, 0))).setup().get();
        ActivityController<PlayerActivity> first = play(folder, R.id.popup_action_play);
        PlayerActivity player = first.get();
        assertEquals(0, position(player));

        // A swipe to the right seeks forward within the length; then the position moves with the clock.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            // A swipe from x 100 to x 300 at y 200 should seek forward past 3 s but stay inside
            // the 125 s length.
            player.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], move[1], 200, 0));
        }
        long seekedTo = position(player);
        assertTrue(seekedTo > 3000 && seekedTo < 125_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten idled seconds must add exactly 10_000 ms, which shows playback follows the looper
        // clock.
        assertEquals(seekedTo + 10_000, position(player));

        // The audio chooser lists both audio tracks; the choice goes to the track selector.
        View audio = player.findViewById(R.id.item_audio_track_selector);
        assertEquals(View.VISIBLE, audio.getVisibility());
        audio.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // ep1's two audio tracks give two rows. Clicking row 1 must set a selection override with
        // group index 1 on the renderer whose index the button keeps as its tag.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        chooser.getListView().performItemClick(null, 1, 1);
        DefaultTrackSelector selector = ReflectionHelpers.getField(player, "trackSelector");
        int renderer = (Integer) audio.getTag();
        assertEquals(1, selector.getSelectionOverride(renderer, selector.getCurrentMappedTrackInfo().getTrackGroups(renderer)).groupIndex);
        audio.performClick();
        // Reopening the chooser shows the chosen row checked.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());

        // Left and played again, the item resumes where it was left; played from start, it starts at 0.
        long left = position(player);
        // Pausing and stopping lets the player store where it was, and a new play from the same
        // row resumes within 100 ms of it.
        first.pause().stop();
        ActivityController<PlayerActivity> again = play(folder, R.id.popup_action_play);
        assertEquals(left, position(again.get()), 100);
        again.pause().stop();
        // popup_action_play_from_start ignores the stored position.
        player = play(folder, R.id.popup_action_play_from_start).get();
        assertEquals(0, position(player));

        // At the end of the first item the title follows to the next; at the end of the last, retry shows.
        TextView title = player.findViewById(R.id.txt_video_title);
        assertEquals("ep1.mp4", title.getText().toString());
        // 125 idled seconds reach ep1's end, so the title follows to ep2. After ep2 is seekable,
        // 60 more seconds end it and the retry image shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals("ep2.mp4", title.getText().toString());
        // player is reassigned above, so the lambda needs this final copy.
        PlayerActivity last = player;
        waitFor(() -> position(last) >= 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, player.findViewById(R.id.img_view_retry).getVisibility());
    }

    @Test
    public void unreachableFileAndRtmpStreamEndInTheErrorDialog() throws Exception {
        // Nothing listens on port 1, so both the http file and the rtmp stream fail to open.
        for (String url : new String[]{"http://127.0.0.1:1/none.mp4", "rtmp://127.0.0.1:1/live/stream"}) {
            PlayerActivity player = start(new Intent().putExtra("data_url", url));
            waitFor(() -> dialogMessage() != null);
            assertEquals("Sorry, this video cannot be played.", dialogMessage().getText().toString());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The negative button finishes the player, and idling runs that before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.isFinishing());
            // Without the reset, the second url's wait would end at once on the first dialog.
            ShadowDialog.reset();
        }
    }

    @Test
    public void settingChangedFromThePlayerMenuIsAppliedOnReturn() {
        PlayerSettings.clearCache();
        PlayerActivity player = start(new Intent().putExtra("data_url", "http://127.0.0.1:1/none.mp4"));
        // With a cleared cache the orientation is sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        player.onMenuItemClick(new RoboMenuItem(R.id.popup_action_settings));
        ShadowActivity.IntentForResult settings = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(201, settings.requestCode);
        AppSettingsActivity screen = Robolectric.buildActivity(AppSettingsActivity.class, settings.intent).setup().get();
        ((ListPreference) screen.findPreference(screen.getString(R.string.list_pref_video_screen_orientation))).setValue("2");
        // Even a cancelled result from the settings screen makes the player re-read the
        // orientation.
        shadowOf(player).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
    }
}
