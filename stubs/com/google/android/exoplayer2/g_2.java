// Stand-in for ExoPlayer's ExoPlayerFactory (2.4 API).
package com.google.android.exoplayer2;

public final class g_2 {

    private g_2() {
    }

    /**
     * newSimpleInstance: a new stand-in player.
     */
    public static t a(d_2 renderersFactory, com.google.android.exoplayer2.i.c trackSelector) {
        return new t(trackSelector);
    }
}
