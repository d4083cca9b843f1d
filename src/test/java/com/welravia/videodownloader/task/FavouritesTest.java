/*
 * Marks a real clip file in external storage as a favourite through a VideoAdapter row's menu
 * under Robolectric. It then reads that favourite back on the favourites screen's
 * FolderListFragment and removes it through that row's popup menu, checking the list and the
 * no-content message after each step.
 */
package com.welravia.videodownloader.task;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.YourFavouriteActivity;
import com.welravia.videodownloader.adapter.VideoAdapter;
import com.welravia.videodownloader.database.UserDataOpenHelper;
import com.welravia.videodownloader.fragment.FolderListFragment;
import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.ui.TestViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

/** A favourite added from a folder's video menu, listed on the favourites screen, removed from its row menu. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouriteAddedListedAndRemoved() throws Exception {
        // AsyncTasks run inline on the calling thread, so loads started by setup and onRefresh are
        // done once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File file = new File(Environment.getExternalStorageDirectory(), "Clips/clip.mp4");
        file.getParentFile().mkdirs();
        file.createNewFile();
        VideoFile video = new VideoFile(file.getName(), file.getPath(), file.getParent(), null, file.length(), file.lastModified());

        YourFavouriteActivity activity = Robolectric.buildActivity(YourFavouriteActivity.class).setup().get();
        FolderListFragment fragment = (FolderListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        View empty = fragment.getView().findViewById(R.id.txt_no_content_msg);
        TestViews.idle();
        // No favourite exists yet, so the fragment shows its no-content message.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // A one-row adapter, not attached to any list, supplies the row whose menu adds the
        // favourite.
        VideoAdapter videos = new VideoAdapter(new ArrayList<>(asList(video)), null);
        VideoAdapter.VideoViewHolder row = (VideoAdapter.VideoViewHolder) videos.onCreateViewHolder((ViewGroup) fragment.getView(), 0);
        videos.onBindViewHolder(row, 0);
        row.onMenuItemClick(new RoboMenuItem(R.id.popup_action_add_favourite));

        // onRefresh and an idle reload the list, after which the single row shows the file name.
        fragment.onRefresh();
        TestViews.idle();
        assertEquals(asList("clip.mp4"), TestViews.rows(list, R.id.item_name));
        assertEquals(View.GONE, empty.getVisibility());

        // The first row's more button opens the popup that clickPopupItem then searches.
        list.getChildAt(0).findViewById(R.id.item_more).performClick();
        TestViews.clickPopupItem(R.id.remove_from_fav);
        // The row is gone at once, before any refresh, and a refresh afterwards still finds none.
        assertEquals(emptyList(), TestViews.rows(list, R.id.item_name));
        fragment.onRefresh();
        TestViews.idle();
        assertEquals(emptyList(), TestViews.rows(list, R.id.item_name));
        assertEquals(View.VISIBLE, empty.getVisibility());

        // A raised database version drops and remakes the tables.
        UserDataOpenHelper helper = new UserDataOpenHelper(activity);
        // No assertion follows, so the test only requires the upgrade call not to throw.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
    }
}
