/*
 * Builds a small tree of video folders under Robolectric's external storage, starts
 * DownloaderMainActivity with the downloader service's binder registered, and checks the folders
 * listed by VideoListFragment. Scans run on FolderLoadThread; loading polls for such a live thread
 * and waitFor runs the main looper until none is left, so each check sees a finished scan. Every
 * sort menu item then triggers a reload whose row order is compared, and a refresh with .nomedia
 * allowed adds the hidden folder.
 */
package com.welravia.videodownloader.loader;

import static com.welravia.testing.MainLooper.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.services.DownloaderService;
import com.welravia.videodownloader.DownloaderMainActivity;
import com.welravia.videodownloader.fragment.VideoListFragment;
import com.welravia.videodownloader.helper.VideoFinder;
import com.welravia.videodownloader.ui.TestViews;
import com.welravia.videodownloader.util.PlayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.IOException;

/** The launcher lists the video folders of a storage tree made here, in each sort order; .nomedia folders only when allowed. */
@RunWith(RobolectricTestRunner.class)
public class FolderLoadThreadTest {

    /**
     * Makes empty files v0.mp4 up to v(videos-1).mp4 plus any others, then stamps the folder's
     * time last, because adding files inside a folder updates its modification time.
     */
    private static void folder(String path, int videos, long modified, String... others) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        for (int i = 0; i < videos; i++) {
            new File(dir, "v" + i + ".mp4").createNewFile();
        }
        for (String name : others) {
            new File(dir, name).createNewFile();
        }
        dir.setLastModified(modified);
    }

    private static boolean loading() {
        // Looks at every live thread in the JVM; true while any FolderLoadThread is still running.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof FolderLoadThread);
    }

    @Test
    public void foldersFoundInEachSortOrder() throws Exception {
        // Times in ms run hidden 4e9, beta 3e9, Alpha 2e9, gamma 1e9; beta's notes.txt is not a
        // video, so beta counts 3.
        folder("beta", 3, 3_000_000_000L, "notes.txt");
        // Created before Alpha is stamped, since making the subfolder would change Alpha's time;
        // holding no videos, it is never listed.
        folder("Alpha/extras", 0, 0);
        folder("Alpha", 1, 2_000_000_000L);
        folder("Movies/gamma", 2, 1_000_000_000L);
        folder("hidden", 1, 4_000_000_000L, ".nomedia");
        PlayerSettings.setSortType(-1);
        // Folders holding a .nomedia file stay out of the first scans.
        PlayerSettings.setIncludeNoMedia(false);

        Application app = RuntimeEnvironment.getApplication();
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        // Registered before the activity is built, so its bind gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                service.onBind(new Intent(app, DownloaderService.class)));
        DownloaderMainActivity activity = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        VideoListFragment fragment = (VideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        // Waits for the scan; Movies/gamma is listed by its own folder name, not its parent's.
        waitFor(() -> !loading());
        assertEquals(asList("Alpha", "beta", "gamma"), TestViews.rows(list, R.id.item_name));
        // One video reads "1 Video", more read "N Videos".
        assertEquals(asList("1 Video", "3 Videos", "2 Videos"), TestViews.rows(list, R.id.item_no_of_videos));
        // Alpha's lone video takes no subtitle from its subfolder.
        assertNull(VideoFinder.getFolders().get(0).getVideos().get(0).getSubtitlePath());
        // The refresh spinner is off once the scan ends.
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        // By length, meaning video count: Alpha 1, gamma 2, beta 3; by date: gamma 1e9, Alpha 2e9,
        // beta 3e9; each _desc order is the reverse.
        int[] sorts = {R.id.action_sort_name_desc, R.id.action_sort_len, R.id.action_sort_len_desc,
                R.id.action_sort_date, R.id.action_sort_date_desc, R.id.action_sort_name};
        String[] expected = {"gamma beta Alpha", "Alpha gamma beta", "beta gamma Alpha", "gamma Alpha beta", "beta Alpha gamma", "Alpha beta gamma"};
        for (int i = 0; i < sorts.length; i++) {
            // Each choice starts a new scan, waited on before its order is checked.
            fragment.onOptionsItemSelected(new RoboMenuItem(sorts[i]));
            waitFor(() -> !loading());
            assertEquals(expected[i], String.join(" ", TestViews.rows(list, R.id.item_name)));
        }

        // The setting only counts for the next scan, started by onRefresh; hidden then sorts last
        // by name.
        PlayerSettings.setIncludeNoMedia(true);
        fragment.onRefresh();
        waitFor(() -> !loading());
        assertEquals(asList("Alpha", "beta", "gamma", "hidden"), TestViews.rows(list, R.id.item_name));
    }
}
