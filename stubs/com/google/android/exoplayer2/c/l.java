// Stand-in for ExoPlayer's UnsupportedDrmException (2.4 API).
package com.google.android.exoplayer2.c;

public class l extends Exception {

    /**
     * The reason: 1 unsupported scheme, 2 instantiation error.
     */
    public final int a;

    public l(int reason) {
        a = reason;
    }
}
