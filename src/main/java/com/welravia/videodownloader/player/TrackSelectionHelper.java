package com.welravia.videodownloader.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.i.e;

/**
 * Track chooser for one renderer: a dialog listing the renderer's track groups, with the group of
 * the selector's override for that renderer checked; the choice becomes that override.
 */
public class TrackSelectionHelper {

    private final com.google.android.exoplayer2.i.c selector;
    private final com.google.android.exoplayer2.i.a.a_2 adaptiveTrackSelectionFactory;

    public TrackSelectionHelper(com.google.android.exoplayer2.i.c selector,
                                com.google.android.exoplayer2.i.a.a_2 adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void showSelectionDialog(Activity activity, CharSequence title, e.a trackInfo, final int rendererIndex) {
        final TrackGroupArray trackGroups = trackInfo.a(rendererIndex);
        String[] items = new String[trackGroups.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = title + " " + (i + 1);
        }
        e.SelectionOverride override = selector.getSelectionOverride(rendererIndex, trackGroups);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items, override == null ? 0 : override.groupIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selector.setSelectionOverride(rendererIndex, trackGroups,
                                new e.SelectionOverride(adaptiveTrackSelectionFactory, which));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
