// Stand-in for ExoPlayer's MediaCodecRenderer (2.4 API); only its decoder error is used.
package com.google.android.exoplayer2.e;

public final class b {

    private b() {
    }

    /**
     * DecoderInitializationException. The stand-in player has no decoders, so it never throws one.
     */
    public static class a extends Exception {

        // mimeType
        public final String a;
        // secureDecoderRequired
        public final boolean b;
        // decoderName
        public final String c;

        public a(String mimeType, boolean secureDecoderRequired, String decoderName, Throwable cause) {
            super(cause);
            a = mimeType;
            b = secureDecoderRequired;
            c = decoderName;
        }
    }
}
