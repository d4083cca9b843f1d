/*
 * Checks the web videos catalogue and the sports link list against a local TestServer under
 * Robolectric. The catalogue tests open DownloaderMainActivity and switch to its second tab. They
 * then check which activity or dialog each kind of row leads to, or the empty message and the
 * retry when nothing is served. The sports tests open PluginSportsLinkActivity on a sports url and
 * check its rows, the intent sent to VideoPlayer, and the empty message for a body that is not a
 * list. Each test closes its server through try-with-resources.
 */
package com.welravia.videodownloader.web;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.entity.MediaInfo;
import com.welravia.downloaderlib.services.DownloaderService;
import com.welravia.testing.TestServer;
import com.welravia.videodownloader.DownloaderMainActivity;
import com.welravia.videodownloader.PluginSportsLinkActivity;
import com.welravia.videodownloader.PrivateBrowserActivity;
import com.welravia.videodownloader.VideoPlayer;
import com.welravia.videodownloader.util.IntentLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static com.welravia.testing.MainLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 8, the plugin catalogue (launcher tab "Web videos"), and job 9, the sports link list. */
@RunWith(RobolectricTestRunner.class)
public class WebVideosTest {
    private static final String LIST = "/com.welravia.videodownloader/plugin.txt";
    private static final String SPORTS = "https://plugins.example/sports.json";
    @Before
    public void bindDownloaderService() {
        Application app = RuntimeEnvironment.getApplication();
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        // Binding DownloaderService from any activity in these tests returns the binder of this
        // one created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class), service.onBind(null));
    }

    /**
     * Counts the adapter's items, so it works before any layout.
     */
    private static int rows(View root) {
        return ((RecyclerView) root.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    /**
     * Lays the list out at 480 by 2000 first, since findViewHolderForAdapterPosition gives no
     * holder for an item that isn't laid out.
     */
    private static View row(View root, int i) {
        RecyclerView list = root.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Selecting the second tab and idling the main looper shows the web videos page, whose holder
     * is returned as the root.
     */
    private static View webTab(DownloaderMainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.main_nav_fragment_holder);
    }

    @Test
    public void catalogueListsPluginsAndOpensEachKind() throws Exception {
        try (TestServer server = new TestServer(443, true)) {
            // Four entries are served, but the Hidden one, the only one with inv and th set, is
            // not listed, so three rows are awaited.
            server.put(LIST, "{\"note\":\"Update first\",\"list\":["
                    + "{\"t\":\"Sports\",\"d\":\"Live games\",\"u\":\"" + SPORTS + "\",\"sports_url\":1},"
                    + "{\"t\":\"Site\",\"u\":\"https://site.example/\",\"surl\":1},"
                    + "{\"t\":\"Old\",\"u\":\"o\",\"dmsg\":\"note\"},"
                    + "{\"t\":\"Hidden\",\"u\":\"h\",\"inv\":1,\"th\":-1}]}", "text/plain");
            DownloaderMainActivity main = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
            View root = webTab(main);
            waitFor(() -> rows(root) == 3);
            assertEquals(View.GONE, root.findViewById(R.id.progressWebVideos).getVisibility());

            View sports = row(root, 0);
            assertEquals("Sports", text(sports, R.id.txtview_title));
            assertEquals("Live games", text(sports, R.id.txtview_description));
            // A sports entry hides its url line.
            assertEquals(View.GONE, sports.findViewById(R.id.txtview_url).getVisibility());
            sports.performClick();
            // The sports row opens the link list with the entry's u value as the url extra.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(PluginSportsLinkActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(SPORTS, next.getStringExtra("url"));

            View site = row(root, 1);
            assertEquals("https://site.example/", text(site, R.id.txtview_url));
            site.performClick();
            // An entry with surl opens the private browser with its address as EXTRA_TEXT.
            next = shadowOf(main).getNextStartedActivity();
            assertEquals(PrivateBrowserActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("https://site.example/", next.getStringExtra(Intent.EXTRA_TEXT));

            row(root, 2).performClick();
            // The third entry starts no activity. Instead it shows a dialog whose message is the
            // catalogue's top-level note, not the entry's dmsg value.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals("Update first", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        }
    }

    @Test
    public void unreachableCatalogueShowsTheMessageAndRetryLoadsIt() throws Exception {
        try (TestServer server = new TestServer(443, true)) {
            // Nothing is served at LIST yet, so the page ends on its empty view with the
            // no-plugins message.
            DownloaderMainActivity main = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
            View root = webTab(main);
            View empty = root.findViewById(R.id.ll_no_webvideos);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.msg_no_plugins_found), text(root, R.id.txt_view_no_webvideos));

            server.put(LIST, "{\"list\":[{\"t\":\"Site\",\"u\":\"https://site.example/\"}]}", "text/plain");
            // The search button loads the catalogue again, which now finds the one entry put just
            // before.
            root.findViewById(R.id.btn_search_webvideos).performClick();
            waitFor(() -> rows(root) == 1);
            assertEquals(View.GONE, empty.getVisibility());
        }
    }

    @Test
    public void sportsListOpensARowInTheStreamPlayer() throws Exception {
        try (TestServer server = new TestServer(443, true)) {
            // Three entries are served and the one with no u is dropped, so two rows are awaited.
            // The first entry's u holds two comma-separated links.
            server.put("/sports.json", "{\"d\":[{\"m\":\"Channel 1\",\"u\":\"http://127.0.0.1/one.m3u8,http://127.0.0.1/alt.m3u8\"},"
                    + "{\"m\":\"No link\"},{\"m\":\"Two\",\"u\":\"rtmphost://x/y\"}]}", "application/json");
            Activity from = Robolectric.setupActivity(Activity.class);
            // openSportsLink starts an activity from the plain one, and that intent then builds
            // PluginSportsLinkActivity, whose title comes from the MediaInfo's first argument.
            IntentLauncher.openSportsLink(from, new MediaInfo("Sports", "", SPORTS, "", false, false, null, false, true));
            PluginSportsLinkActivity sports = Robolectric.buildActivity(PluginSportsLinkActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            assertEquals("Sports", sports.getSupportActionBar().getTitle());
            View root = sports.getWindow().getDecorView();
            waitFor(() -> rows(root) == 2);
            View first = row(root, 0);
            assertEquals("Channel 1", text(first, R.id.txt_view_name));
            first.performClick();
            Intent next = shadowOf(sports).getNextStartedActivity();
            assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
            // Only the first of the comma-separated links is passed to the player.
            assertEquals("http://127.0.0.1/one.m3u8", next.getStringExtra("data_url"));
            assertEquals("Channel 1", next.getStringExtra("name"));
        }
    }

    @Test
    public void badSportsListShowsTheEmptyMessage() throws Exception {
        try (TestServer server = new TestServer(443, true)) {
            server.put("/sports.json", "<html>moved</html>", "text/html");
            // The intent is built by hand with the same url extra that the catalogue row sets.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginSportsLinkActivity.class).putExtra("url", SPORTS);
            PluginSportsLinkActivity sports = Robolectric.buildActivity(PluginSportsLinkActivity.class, intent).setup().get();
            View empty = sports.findViewById(R.id.ll_no_webvideos);
            // An HTML page is not a readable list, so the empty view shows and no rows exist.
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(0, rows(sports.getWindow().getDecorView()));
        }
    }
}
