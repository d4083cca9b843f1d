// Stand-in for ExoPlayer's ExoPlaybackException (2.4 API).
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * The stand-in player only raises source errors (type 0), whose cause is the IOException met while
 * opening the media.
 */
public class e_2 extends Exception {

    /**
     * The error type: 0 source, 1 renderer.
     */
    public final int a_4;

    public e_2(int type, Exception cause) {
        super(cause);
        a_4 = type;
    }

    /**
     * getSourceException: the cause of a type 0 error.
     */
    public IOException a() {
        return (IOException) getCause();
    }

    /**
     * getRendererException: the cause of a type 1 error.
     */
    public Exception b() {
        return (Exception) getCause();
    }
}
