// Stand-in for ExoPlayer's AdaptiveTrackSelection (2.4 API); only its Factory is used.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    /**
     * The stand-in player selects no tracks.
     */
    public static final class Factory {

        public Factory(com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
