// Stand-in for ExoPlayer's ExoPlayerFactory (2.4 API).
package com.google.android.exoplayer2;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * A new stand-in player.
     */
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                                    com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector) {
        // The renderers factory is ignored here, unlike ExoPlayer.
        return new SimpleExoPlayer(trackSelector);
    }
}
