/*
 * Shows a popup menu for one stored stream, anchored to the view_popup_anchor child of the given
 * row view. Delete removes the stream from UserDataStore and then from adapter at position. Edit
 * opens StreamDialogs prefilled with the same stream, position and emptyView. Play starts the
 * player with no headers and -1 for every ad option, so none of those extras is added.
 */
package com.welravia.videodownloader.ui;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.adapter.StreamAdapter;
import com.welravia.videodownloader.database.UserDataStore;
import com.welravia.videodownloader.model.StreamItem;
import com.welravia.videodownloader.util.IntentLauncher;

public class StreamContextMenu {

    public static void showStreamMenu(final Context context, View view, final StreamItem stream, final UserDataStore userDataStore, final int position, final StreamAdapter adapter, final View emptyView) {
        PopupMenu popupMenu = new PopupMenu(context, view.findViewById(R.id.view_popup_anchor));
        popupMenu.getMenuInflater().inflate(R.menu.your_stream_context_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_delete:
                        // The store is opened just for this delete and closed straight after.
                        userDataStore.open();
                        userDataStore.deleteComment(stream);
                        userDataStore.close();
                        // position was captured when the menu was built, so it must still be the
                        // stream's index in adapter when the item is clicked.
                        adapter.removeStream(position);
                        return true;
                    case R.id.menu_edit:
                        StreamDialogs.buildStreamDialog(stream, position, context, userDataStore, adapter, emptyView).show();
                        return true;
                    case R.id.menu_play:
                        IntentLauncher.openPlayerWithAds(context, stream.getUrl(), null, -1, -1, -1, -1);
                        return true;
                    default:
                        // Unknown item ids are still reported as handled.
                        return true;
                }
            }
        });
        popupMenu.show();
    }
}
