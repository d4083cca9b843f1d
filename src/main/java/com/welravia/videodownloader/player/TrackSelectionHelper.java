/*
 * Builds and shows a single-choice dialog for one renderer of the given track info. Each track
 * group becomes an entry labelled with the title and a 1-based number. The entry checked at open
 * comes from the override the selector holds for that renderer and group array. Tapping an entry
 * stores a new override for that group built with the adaptive factory, then closes the dialog.
 */
package com.welravia.videodownloader.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * Track chooser for one renderer: a dialog listing the renderer's track groups, with the group of
 * the selector's override for that renderer checked; the choice becomes that override.
 */
public class TrackSelectionHelper {

    private final com.google.android.exoplayer2.trackselection.DefaultTrackSelector selector;
    private final com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory;

    public TrackSelectionHelper(com.google.android.exoplayer2.trackselection.DefaultTrackSelector selector,
                                com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void showSelectionDialog(Activity activity, CharSequence title, MappingTrackSelector.MappedTrackInfo trackInfo, final int rendererIndex) {
        final TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
        String[] items = new String[trackGroups.length];
        // With title "Audio" and three groups the entries read "Audio 1", "Audio 2" and "Audio 3".
        for (int i = 0; i < items.length; i++) {
            items[i] = title + " " + (i + 1);
        }
        MappingTrackSelector.SelectionOverride override = selector.getSelectionOverride(rendererIndex, trackGroups);
        // With no override the first entry is shown checked even though no choice has been stored.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items, override == null ? 0 : override.groupIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored override names the group by its index "which", with no track
                        // indices given.
                        selector.setSelectionOverride(rendererIndex, trackGroups,
                                new MappingTrackSelector.SelectionOverride(adaptiveTrackSelectionFactory, which));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
