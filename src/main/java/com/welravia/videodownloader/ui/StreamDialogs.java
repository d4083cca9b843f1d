package com.welravia.videodownloader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.adapter.StreamAdapter;
import com.welravia.videodownloader.database.UserDataStore;
import com.welravia.videodownloader.model.StreamItem;

/**
 * Factory for the "add/edit-stream" dialog.
 *
 * Call {@link #buildStreamDialog} to get an {@link AlertDialog} ready to be {@code .show()}-n; the
 * caller owns the dialog lifecycle.
 */
public class StreamDialogs {

    /**
     * Builds an add dialog when stream is null. Otherwise it builds an edit dialog prefilled from
     * stream, with position as that stream's index in adapter. emptyView may be null.
     */
    public static AlertDialog buildStreamDialog(final StreamItem stream, final int position, final Context context, final UserDataStore userDataStore, final StreamAdapter adapter, final View emptyView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        builder.setTitle(R.string.add_stream);
        // Inflated with no parent because the view goes into the dialog rather than into a layout.
        final View dialogView = inflater.inflate(R.layout.aqua_add_stream_layout, null);
        if (stream != null) {
            ((EditText) dialogView.findViewById(R.id.stream_name)).setText(stream.getName());
            ((EditText) dialogView.findViewById(R.id.stream_url)).setText(stream.getUrl());
        }
        builder.setView(dialogView).setPositiveButton(R.string.add_stream, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = ((EditText) dialogView.findViewById(R.id.stream_name)).getText().toString();
                String url = ((EditText) dialogView.findViewById(R.id.stream_url)).getText().toString();
                // The id comes from the URL, so an edited entry keeps its id only if the URL is
                // unchanged. For example, "abc" gives 96354.
                StreamItem newStream = new StreamItem(url.hashCode(), name, url);
                // If the name or URL is empty, the dialog still closes and nothing is stored or
                // changed.
                if (!(newStream == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(url))) {
                    userDataStore.open();
                    // When editing, the old entry is removed before the new one is stored
                    if (stream != null) {
                        userDataStore.deleteComment(stream);
                        adapter.removeStream(position);
                    }
                    // Only a successful insert hides the empty view and adds the row.
                    if (userDataStore.addComment(newStream) > -1) {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        adapter.addStream(newStream);
                    }
                    userDataStore.close();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder.create();
    }
}
