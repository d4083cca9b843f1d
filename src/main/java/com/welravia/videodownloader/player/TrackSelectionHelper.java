package com.welravia.videodownloader.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;

import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.i.e;

/**
 * Track chooser for one renderer: a dialog listing the renderer's track groups, with the last
 * choice for that renderer checked.
 */
public class TrackSelectionHelper {

    private final SparseIntArray selectedGroups = new SparseIntArray();

    public TrackSelectionHelper(com.google.android.exoplayer2.i.c selector,
                                com.google.android.exoplayer2.i.a.a_2 adaptiveTrackSelectionFactory) {
        // The stand-in player takes no selection overrides, so the choice is only remembered.
    }

    public void showSelectionDialog(Activity activity, CharSequence title, e.a trackInfo, final int rendererIndex) {
        n trackGroups = trackInfo.a(rendererIndex);
        String[] items = new String[trackGroups.b];
        for (int i = 0; i < items.length; i++) {
            items[i] = title + " " + (i + 1);
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items, selectedGroups.get(rendererIndex, 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedGroups.put(rendererIndex, which);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
