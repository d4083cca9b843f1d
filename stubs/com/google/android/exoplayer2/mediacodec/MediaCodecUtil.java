// Stand-in for ExoPlayer's MediaCodecUtil (2.4 API); only its query error is used.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /**
     * The stand-in player has no decoders, so it never throws one.
     */
    public static class DecoderQueryException extends Exception {
    }
}
