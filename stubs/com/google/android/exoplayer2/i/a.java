// Stand-in for ExoPlayer's AdaptiveTrackSelection (2.4 API); only its Factory is used.
package com.google.android.exoplayer2.i;

public final class a {

    private a() {
    }

    /**
     * AdaptiveTrackSelection.Factory. The stand-in player selects no tracks.
     */
    public static final class a_2 {

        public a_2(com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
