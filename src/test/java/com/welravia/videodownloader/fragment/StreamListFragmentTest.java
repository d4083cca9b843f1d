/*
 * Drives the your-streams screen of YourFavouriteActivity through its own views. submit opens the
 * add dialog from the floating button, fills name and URL, and presses the positive button. The
 * test checks that an empty name adds nothing, that names show upper-cased with the newest first,
 * that editing from a row's menu changes that row's own stream even after the row has shifted, and
 * that deleting every stream brings back the no-content button. AsyncTasks run inline, so loads
 * and saves finish on the calling thread.
 */
package com.welravia.videodownloader.fragment;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.YourFavouriteActivity;
import com.welravia.videodownloader.ui.TestViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Your streams: added, refused with an empty name, edited, deleted, through the screen's own dialog and menu. */
@RunWith(RobolectricTestRunner.class)
public class StreamListFragmentTest {
    private YourFavouriteActivity activity;

    @Before
    public void loadInline() {
        // Set before the activity is built, so its very first load already runs inline instead of
        // on the paused shadow's background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void submit(String name, String url) {
        activity.findViewById(R.id.fab).performClick();
        // The dialog just opened by the fab is the latest one; its fields are found through the
        // dialog, since they are not in the activity's view tree.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.stream_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.stream_url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void streamAddedEditedDeletedAndRefusedWithoutName() throws Exception {
        // YOUR_STREAM_TYPE under EXTRA_KEY selects the stream list in this activity's fragment
        // holder.
        activity = Robolectric.buildActivity(YourFavouriteActivity.class,
                new Intent().putExtra(YourFavouriteActivity.EXTRA_KEY, YourFavouriteActivity.YOUR_STREAM_TYPE)).setup().get();
        StreamListFragment fragment = (StreamListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);
        View root = fragment.getView();
        RecyclerView list = root.findViewById(R.id.list);
        View addButton = root.findViewById(R.id.btn_no_content_retry);
        // The list starts empty here, so the no-content button is showing.
        assertEquals(View.VISIBLE, addButton.getVisibility());

        submit("", "http://streams.test/live.m3u8");
        TestViews.idle();
        // The blank name is turned away: no row appears.
        assertEquals(emptyList(), TestViews.rows(list, R.id.txt_stream_name));

        submit("News", "http://streams.test/news.m3u8");
        TestViews.idle();
        // "News" is shown as "NEWS", and the no-content button hides once a row exists.
        assertEquals(asList("NEWS"), TestViews.rows(list, R.id.txt_stream_name));
        assertEquals(View.GONE, addButton.getVisibility());

        // The older row, moved down by the newer one without a new bind, still edits its own stream.
        submit("Weather", "http://streams.test/weather.m3u8");
        TestViews.idle();
        assertEquals(asList("WEATHER", "NEWS"), TestViews.rows(list, R.id.txt_stream_name));
        // Index 1 is now the NEWS row, pushed down by WEATHER.
        list.getChildAt(1).findViewById(R.id.ll_options_more).performClick();
        TestViews.clickPopupItem(R.id.menu_edit);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.stream_name);
        // The edit dialog holds the name as typed, showing the shifted row still points at News
        // and not Weather.
        assertEquals("News", name.getText().toString());
        name.setText("Sports");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestViews.idle();
        assertEquals(View.VISIBLE, root.getVisibility());
        // onRefresh reloads from storage, so the rows show what the edit saved rather than only
        // the adapter's memory.
        fragment.onRefresh();
        TestViews.idle();
        assertEquals(asList("WEATHER", "SPORTS"), TestViews.rows(list, R.id.txt_stream_name));
        // A name-only edit leaves the URL as it was and keeps the row's position.
        assertEquals(asList("http://streams.test/weather.m3u8", "http://streams.test/news.m3u8"), TestViews.rows(list, R.id.txt_stream_url));

        list.getChildAt(0).findViewById(R.id.ll_options_more).performClick();
        TestViews.clickPopupItem(R.id.menu_delete);
        // A delete shows in the list at once, with no idle or refresh.
        assertEquals(asList("SPORTS"), TestViews.rows(list, R.id.txt_stream_name));
        list.getChildAt(0).findViewById(R.id.ll_options_more).performClick();
        TestViews.clickPopupItem(R.id.menu_delete);
        assertEquals(emptyList(), TestViews.rows(list, R.id.txt_stream_name));
        // The no-content button returns only after a refresh once the last stream is gone.
        fragment.onRefresh();
        TestViews.idle();
        assertEquals(View.VISIBLE, addButton.getVisibility());
    }
}
