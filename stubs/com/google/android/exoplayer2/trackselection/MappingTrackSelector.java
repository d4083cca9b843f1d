// Stand-in for ExoPlayer's MappingTrackSelector (2.4 API).
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the tracks the stand-in player mapped for the current window, and keeps the selection
 * overrides it is given; the stand-in player decodes nothing, so an override changes no playback.
 */
public abstract class MappingTrackSelector {

    private MappedTrackInfo currentMappedTrackInfo;
    // per renderer, the override for each of its track group arrays
    private final SparseArray<Map<com.google.android.exoplayer2.source.TrackGroupArray, SelectionOverride>> selectionOverrides =
            new SparseArray<>();

    /**
     * Null until the player has mapped the tracks of a window.
     */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * Called by the player with the tracks of the window it opened.
     */
    public final void setCurrentMappedTrackInfo(MappedTrackInfo mappedTrackInfo) {
        currentMappedTrackInfo = mappedTrackInfo;
    }

    public final void setSelectionOverride(int rendererIndex, com.google.android.exoplayer2.source.TrackGroupArray groups,
                                           SelectionOverride override) {
        Map<com.google.android.exoplayer2.source.TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        if (overrides == null) {
            overrides = new HashMap<>();
            selectionOverrides.put(rendererIndex, overrides);
        }
        overrides.put(groups, override);
    }

    /**
     * The override set for the renderer and these track groups, or null.
     */
    public final SelectionOverride getSelectionOverride(int rendererIndex, com.google.android.exoplayer2.source.TrackGroupArray groups) {
        Map<com.google.android.exoplayer2.source.TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides == null ? null : overrides.get(groups);
    }

    /**
     * The group to play of a renderer's track groups, selected through the given factory.
     */
    public static final class SelectionOverride {

        public final AdaptiveTrackSelection.Factory factory;
        public final int groupIndex;

        public SelectionOverride(AdaptiveTrackSelection.Factory factory, int groupIndex) {
            this.factory = factory;
            this.groupIndex = groupIndex;
        }
    }

    /**
     * The track groups of each renderer and how well each renderer supports them.
     */
    public static final class MappedTrackInfo {

        // the number of renderers
        public final int length;
        private final int[] rendererTrackTypes;
        private final com.google.android.exoplayer2.source.TrackGroupArray[] trackGroups;
        private final int[] rendererSupport;

        public MappedTrackInfo(int[] rendererTrackTypes, com.google.android.exoplayer2.source.TrackGroupArray[] trackGroups, int[] rendererSupport) {
            this.length = trackGroups.length;
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
            this.rendererSupport = rendererSupport;
        }

        public com.google.android.exoplayer2.source.TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /**
         * The best support of the renderers of that track type; 0 no tracks, 1 unsupported tracks,
         * 2 exceeds capabilities, 3 plays.
         */
        public int getTrackTypeRendererSupport(int trackType) {
            int bestSupport = 0;
            for (int i = 0; i < length; i++) {
                if (rendererTrackTypes[i] == trackType) {
                    bestSupport = Math.max(bestSupport, rendererSupport[i]);
                }
            }
            return bestSupport;
        }
    }
}
