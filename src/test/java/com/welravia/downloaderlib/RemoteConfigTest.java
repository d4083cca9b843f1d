/*
 * Fetches the remote config from a local HTTPS server and checks what RemoteConfig and SearchUtil
 * return before and after. The static config field is cleared by reflection so the test starts
 * from an unfetched state. startSyncIfNeeded fetches in the background; the test idles the main
 * looper until the config is set and no longer expired. A second start with the field cleared must
 * read the stored copy without a new request.
 */
package com.welravia.downloaderlib;

import android.os.Looper;

import com.welravia.downloaderlib.config.RemoteConfig;
import com.welravia.downloaderlib.config.SearchUtil;
import com.welravia.downloaderlib.entity.DownloadInfo;
import com.welravia.downloaderlib.entity.YoutubeDownloaderInfo;
import com.welravia.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The remote config fetched from config.example (served over HTTPS on 127.0.0.1:443) and what RemoteConfig hands out. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * appendSearchKey adds "strtoattach" only to terms listed in "specialsearchkey";
     * "hideintersial" feeds getHideInterstitialFlag and the "youtube." object feeds
     * getYoutubeInfo.
     */
    private static final String CONFIG = "{\"downloaders\":[\"org.example.dl\"],\"dplayers\":[\"org.example.player\"],"
            + "\"specialsearchkey\":[\"cats\"],\"mbase\":\"market://details?id=\",\"sbase\":\"https://base.example/\","
            + "\"dfsearch\":\"https://search.example/?q=\",\"strtoattach\":\"funny\",\"hideintersial\":3,"
            + "\"update\":{},\"youtube.\":{\"downloadUrl\":\"http://files.example/yt.apk\",\"packageName\":\"org.example.yt\","
            + "\"className\":\"org.example.yt.Main\",\"extraKey\":\"link\",\"message\":\"Install it\"}}";

    @Test
    public void fetchedConfigGivesItsValuesAndIsCachedForAnHour() throws Exception {
        Field config = RemoteConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        // The server listens with TLS on port 443.
        try (TestServer server = new TestServer(443, true)) {
            server.put("/com.welravia.videodownloader/config.txt", CONFIG, "text/plain");
            assertTrue(RemoteConfig.isConfigExpired());
            // Before any fetch the built-in default search url is returned.
            assertEquals("https://www.google.com/search?tbm=vid&q=", SearchUtil.getDefaultSearchUrl());

            DownloadInfo.startSyncIfNeeded();
            long end = System.currentTimeMillis() + 20000;
            // The loop idles the main looper every 10 ms and fails after 20 seconds.
            while (RemoteConfig.isConfigExpired() || config.get(null) == null) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("https://search.example/?q=", SearchUtil.getDefaultSearchUrl());
            assertEquals(List.of("cats"), RemoteConfig.getSpecialSearchKeys());
            // "cats" is a special key so "funny" is appended; "dogs" is returned unchanged.
            assertEquals("cats funny", RemoteConfig.appendSearchKey("cats"));
            assertEquals("dogs", RemoteConfig.appendSearchKey("dogs"));
            assertEquals(3, RemoteConfig.getHideInterstitialFlag());
            YoutubeDownloaderInfo yt = RemoteConfig.getYoutubeInfo();
            assertEquals("http://files.example/yt.apk", yt.downloadUrl);
            assertEquals("org.example.yt", yt.packageName);
            assertEquals("org.example.yt.Main", yt.className);
            assertEquals("link", yt.extraKey);
            assertEquals("Install it", yt.message);

            // kept in the preferences: a fresh start reads it without fetching
            config.set(null, null);
            DownloadInfo.startSyncIfNeeded();
            assertEquals(3, RemoteConfig.getHideInterstitialFlag());
            // One request in total shows the second start read the stored config instead of
            // fetching.
            assertEquals(1, server.requestPaths.size());
        }
    }
}
