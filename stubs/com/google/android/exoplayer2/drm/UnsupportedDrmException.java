// Stand-in for ExoPlayer's UnsupportedDrmException (2.4 API).
package com.google.android.exoplayer2.drm;

public class UnsupportedDrmException extends Exception {

    /**
     * 1 unsupported scheme, 2 instantiation error.
     */
    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
