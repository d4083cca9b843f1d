// Stand-in for ExoPlayer's MediaCodecUtil (2.4 API); only its query error is used.
package com.google.android.exoplayer2.e;

public final class d {

    private d() {
    }

    /**
     * DecoderQueryException. The stand-in player has no decoders, so it never throws one.
     */
    public static class b extends Exception {
    }
}
