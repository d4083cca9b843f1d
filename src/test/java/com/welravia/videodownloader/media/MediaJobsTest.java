/*
 * Four Robolectric tests over media screens and helpers, each setting up its own inputs: a local
 * video with shadow metadata for the details screen, a TestServer PNG for a list row's logo, a
 * served clip for a player whose ad loads never fill, and a built notification-open result for the
 * push handler registered at app start. Background work is awaited with waitFor, which runs the
 * main looper until a condition read from views, or from private fields by reflection, holds.
 */
package com.welravia.videodownloader.media;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.ImageLoader;
import com.welravia.downloaderlib.entity.ImageDownloadbleView;
import com.welravia.downloaderlib.entity.MediaInfo;
import com.welravia.downloaderlib.fragments.VideoAdapter;
import com.welravia.testing.TestServer;
import com.welravia.videodownloader.PlayerActivity;
import com.welravia.videodownloader.PluginSportsLinkActivity;
import com.welravia.videodownloader.VideoDetailsActivity;
import com.welravia.videodownloader.model.VideoFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.welravia.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 19, 20 and 21: video details, ads that never fill, the push handler, thumbnails and remote images. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * A placeholder of another drawable type, or a hidden view, does not count as a loaded image.
     */
    private static boolean hasImage(ImageDownloadbleView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null && view.getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowPathThumbnailDurationResolutionAndSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted and mounted so the screen can read the file and write its thumbnail cache.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(Files.createTempDirectory("videos").toFile(), "clip.mp4");
        // 2048 zero bytes give the "2.00 kB" below: 2048 / 1024 = 2.00.
        Files.write(video.toPath(), new byte[2048]);
        String path = video.getPath();
        // 65000 ms is one minute five seconds, shown below as "1:05".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "270");
        // The platform takes its thumbnail frame from the middle of the video.
        ShadowMediaMetadataRetriever.addFrame(path, 32500000L, Bitmap.createBitmap(48, 27, Bitmap.Config.ARGB_8888));
        // Made the way the folder scan makes it (VideoFinder): size, then last-modified time.
        VideoFile item = new VideoFile(video.getName(), path, video.getParent(), null, video.length(), video.lastModified());
        // The VideoFile travels to the screen as the VIDEO_EXTRA extra.
        Intent intent = new Intent(app, VideoDetailsActivity.class).putExtra("VIDEO_EXTRA", item);
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        ImageDownloadbleView thumb = details.findViewById(R.id.imgview_log);
        // Both must hold: the progress indicator gone and the thumbnail drawn.
        waitFor(() -> details.findViewById(R.id.progess_indicator).getVisibility() == View.GONE && hasImage(thumb));
        assertEquals(path, text(details, R.id.txt_video_full_path));
        assertEquals("1:05", text(details, R.id.txt_video_size));
        assertEquals("Resoultion: 480 X 270", text(details, R.id.txt_video_dimension));
        assertEquals("File size: 2.00 kB", text(details, R.id.txt_file_size));
        // The thumbnail is cached on disk under the path's hashCode in VideoThumbImages.
        assertTrue(new File(DownloadUtils.getCacheFilePath(String.valueOf(path.hashCode()), app, "VideoThumbImages")).length() > 0);
    }

    @Test
    public void webVideoRowLoadsItsServedLogoOnceThenFromItsCaches() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x40 bitmap encoded to PNG in memory becomes the served body.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (TestServer server = new TestServer()) {
            server.put("/logo.png", png.toByteArray(), "image/png");
            ArrayList<MediaInfo> rows = new ArrayList<>();
            rows.add(new MediaInfo("Plugin", "author", null, server.url("/logo.png"), false, false, null, false, false));
            VideoAdapter adapter = new VideoAdapter(rows, null);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ViewGroup parent = new FrameLayout(new ContextThemeWrapper(host, R.style.AppTheme));
            host.setContentView(parent);
            // Second row: from memory; third, with the memory cache gone: from the disk cache.
            for (int i = 0; i < 3; i++) {
                // Clearing the static memory cache on the third pass leaves only the disk cache to
                // supply the logo.
                if (i == 2) ImageLoader.cache = null;
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
                parent.addView(holder.itemView);
                adapter.onBindViewHolder(holder, 0);
                ImageDownloadbleView logo = ((VideoAdapter.VideoViewHolder) holder).logoView;
                // Waits for the image and for ImageLoader's static loader field to be cleared
                // again before the next pass starts.
                waitFor(() -> hasImage(logo) && ReflectionHelpers.getStaticField(ImageLoader.class, "loader") == null);
                assertEquals("Plugin", ((VideoAdapter.VideoViewHolder) holder).titleView.getText().toString());
            }
            // Three binds, one fetch: the later two rows were served from the caches.
            assertEquals(1, server.requestPaths.size());
        }
    }

    @Test
    public void adsThatNeverFillLeaveThePlayerUsableAndBackJustLeaves() throws Exception {
        try (TestServer server = new TestServer()) {
            // 4096 zero bytes stand in as the clip the player streams.
            server.put("/clip.mp4", new byte[4096], "video/mp4");
            // Rewarded ad (type 3) with its button on top: the failed load prepares an interstitial.
            Intent rewarded = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                    .putExtra("data_url", server.url("/clip.mp4")).putExtra("INTENT_EXTRA_AD_TYPE", 3)
                    .putExtra("INTENT_EXTRA_BANNER_AD_POS", 3);
            PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, rewarded).setup().get();
            // The private interstitial field is set only after the rewarded load fails, so the
            // test waits for it by reflection.
            waitFor(() -> ReflectionHelpers.getField(player, "interstitial") != null);
            // The rewarded button stays hidden, as no rewarded ad ever loaded.
            assertEquals(View.GONE, player.findViewById(R.id.btn_show_rewarded_video).getVisibility());
            // With no interstitial loaded, back finishes the player directly.
            player.onBackPressed();
            assertTrue(player.isFinishing());

            // Banner (type 1) on top at once: an empty ad view sits in its container.
            Intent banner = new Intent(rewarded).putExtra("INTENT_EXTRA_AD_TYPE", 1).putExtra("INTENT_EXTRA_BANNER_AD_POS", 1);
            PlayerActivity player2 = Robolectric.buildActivity(PlayerActivity.class, banner).setup().get();
            ViewGroup container = player2.findViewById(R.id.banner_ad_container);
            // The ad view is added to its container even though no ad ever fills.
            assertEquals(1, container.getChildCount());
            waitFor(() -> ReflectionHelpers.getField(player2, "interstitial") != null);
            player2.onBackPressed();
            assertTrue(player2.isFinishing());
        }
        // An AdBaseActivity screen with no loaded interstitial just finishes on back.
        PluginSportsLinkActivity links = Robolectric.buildActivity(PluginSportsLinkActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:1/links.json")).setup().get();
        links.onBackPressed();
        assertTrue(links.isFinishing());
    }

    @Test
    public void appStartRegistersItsNotificationOpenedHandler() throws Exception {
        // The handler is read from the push library's static field, filled in while the
        // Application started.
        OneSignal.NotificationOpenedHandler handler =
                ReflectionHelpers.getStaticField(OneSignal.class, "notificationOpenedHandler");
        assertNotNull(handler);
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification = new OSNotification();
        opened.notification.payload = new OSNotificationPayload();
        opened.notification.payload.additionalData = new JSONObject().put("customkey", "promo");
        opened.action = new OSNotificationAction();
        // ActionTaken with actionID id1 yields the second log line, "Button pressed with id: id1".
        opened.action.type = OSNotificationAction.ActionType.ActionTaken;
        opened.action.actionID = "id1";
        handler.notificationOpened(opened);
        StringBuilder logged = new StringBuilder();
        // Only INFO entries under this tag are joined, each ending in a newline, so the single
        // comparison checks their count, order and text together.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignalExample")) {
            if (item.type == Log.INFO) logged.append(item.msg).append('\n');
        }
        assertEquals("customkey set with value: promo\nButton pressed with id: id1\n", logged.toString());
    }
}
