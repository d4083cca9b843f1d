/*
 * Starts activities under Robolectric to check how VideoPlayer dispatches a VIEW link by its
 * scheme, and how the resolver activities fetch from a TestServer and then start PlayerActivity or
 * show the error dialog. route opens VideoPlayer, lays out its list, clicks the first row and
 * returns the intent that was started. The resolver tests wait with waitFor until an activity is
 * started or a dialog shows, and read the dialog text through PlayerPlayTest.dialogMessage.
 */
package com.welravia.videodownloader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.fastvideo.hdvideodownloader.R;
import com.sun.net.httpserver.HttpServer;
import com.welravia.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static com.welravia.testing.MainLooper.waitFor;
import static com.welravia.videodownloader.PlayerPlayTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: VideoPlayer routes a link to its resolver, which fetches, parses and plays. */
@RunWith(RobolectricTestRunner.class)
public class LinkPlayTest {

    /**
     * setClass overwrites the intent's component in place, and setup runs the activity through
     * create, start, resume and visible.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Opens VideoPlayer on a VIEW link, taps its first row and returns what it started. */
    private static Intent route(String link) {
        VideoPlayer activity = start(VideoPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        RecyclerView list = activity.findViewById(R.id.list);
        // A RecyclerView has no child views until it is measured and laid out, so without this
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Returns null when the click started nothing, which unknownMmshVariantAsksForAnUpdate
        // relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void viewLinksAreRoutedToTheirResolvers() {
        // httphost links pass on whole as data_url, rtmphost links lose their scheme, and a plain
        // http link goes straight to PlayerActivity as intent data.
        Intent web = route("httphost://example.test/page");
        assertEquals(LinkFromWebPage.class.getName(), web.getComponent().getClassName());
        assertEquals("httphost://example.test/page", web.getStringExtra("data_url"));
        Intent rtmp = route("rtmphost://example.test/live");
        assertEquals(LinkFromMMSHE.class.getName(), rtmp.getComponent().getClassName());
        assertEquals("example.test/live", rtmp.getStringExtra("data_url"));
        assertEquals(LinkFromMMSHG.class.getName(), route("mmshg://a/b/c/def").getComponent().getClassName());
        Intent other = route("http://example.test/v.mp4");
        assertEquals(PlayerActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("http://example.test/v.mp4", other.getDataString());
    }

    @Test
    public void unknownMmshVariantAsksForAnUpdate() {
        // An mmsh variant with no resolver starts nothing and shows the update-required dialog
        // instead.
        assertNull(route("mmshz://a/b/c/def"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_update_req_desc),
                dialogMessage().getText().toString());
    }

    @Test
    public void webPageResolverPlaysTheParsedUrlWithItsHeaders() throws Exception {
        try (TestServer server = new TestServer()) {
            server.put("/page", "<html><script>play({\"file\":\"http://cdn.test/a.m3u8\"},"
                    + "{\"file\":\"http://cdn.test/b.m3u8\"})</script></html>", "text/html");
            String raw = server.url("/page");
            // sphead-X-Key is sent on the page fetch, plhead-Referer=url puts the raw page url
            // into the player's header bundle, and playingindex=1 picks the second "file" entry,
            // b.m3u8.
            LinkFromWebPage activity = start(LinkFromWebPage.class, new Intent().putExtra("data_url",
                    "raw=" + raw + "$http-sphead-X-Key=k1$http-plhead-Referer=url$http-playingindex=1"));
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("http://cdn.test/b.m3u8", play.getStringExtra("data_url"));
            Bundle headers = play.getBundleExtra("Activitylauncher.player_headers");
            assertEquals(raw, headers.getString("Referer"));
            assertEquals("k1", server.requestHeaders.get(0).getFirst("X-Key"));
            // The resolver finishes once it has handed the stream to the player.
            assertTrue(activity.isFinishing());

            // The channel-list resolver plays prefix, listed server and app; data without a raw key adds none.
            server.put("/list", "server=cdn.test/live/", "text/plain");
            LinkFromMMSHG channel = start(LinkFromMMSHG.class, new Intent().putExtra("data_url",
                    "loadbl=" + server.url("/list") + "$http-appstr=ch1"));
            waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null);
            assertEquals("rtmp://cdn.test/live/ch1", shadowOf(channel).getNextStartedActivity().getStringExtra("data_url"));
        }
    }

    @Test
    public void resolverFailuresShowTheErrorDialog() throws Exception {
        try (TestServer server = new TestServer()) {
            // Nothing is stored at /missing, so the page fetch fails and the resolver shows the
            // error dialog.
            start(LinkFromWebPage.class, new Intent().putExtra("data_url", "raw=" + server.url("/missing")));
            waitFor(() -> dialogMessage() != null);
            assertEquals("Sorry, this video cannot be played.", dialogMessage().getText().toString());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The dialog must be closed before the next step, or the next waitFor would end at
            // once on this old dialog.
            shadowOf(Looper.getMainLooper()).idle();

            // A page without the script marker is asked for once more with its text as the
            // template, then the error shows.
            server.put("/js", "no player here", "text/plain");
            start(LinkFromJSWeb.class, new Intent().putExtra("data_url", "raw=" + server.url("/js")));
            waitFor(() -> dialogMessage() != null);
            // Two requests for /js show one first fetch and exactly one retry.
            assertEquals(2, server.requestPaths.stream().filter("/js"::equals).count());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // A page whose text changes on every request is also asked for only once more.
            AtomicInteger served = new AtomicInteger();
            // A plain HttpServer on port 0 takes any free port and serves a different body on each
            // request, so no two responses match.
            HttpServer live = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            live.createContext("/live", exchange -> {
                byte[] body = ("token " + served.incrementAndGet()).getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            live.start();
            start(LinkFromJSWeb.class, new Intent().putExtra("data_url", "raw=http://127.0.0.1:" + live.getAddress().getPort() + "/live"));
            waitFor(() -> dialogMessage() != null);
            live.stop(0);
            // Two served bodies mean the retry happened once and did not repeat because the text
            // changed.
            assertEquals(2, served.get());
        }
    }
}
