// Stand-in for ExoPlayer's ExoPlaybackException (2.4 API).
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * The stand-in player only raises source errors (type 0), whose cause is the IOException met while
 * opening the media.
 */
public class ExoPlaybackException extends Exception {

    /**
     * 0 source, 1 renderer.
     */
    public final int type;

    public ExoPlaybackException(int type, Exception cause) {
        super(cause);
        this.type = type;
    }

    /**
     * The cause of a type 0 error.
     */
    public IOException getSourceException() {
        return (IOException) getCause();
    }

    /**
     * The cause of a type 1 error.
     */
    public Exception getRendererException() {
        return (Exception) getCause();
    }
}
