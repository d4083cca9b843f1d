// Stand-in for ExoPlayer's TrackGroupArray (2.4 API).
package com.google.android.exoplayer2.g;

/**
 * Only the number of groups is kept.
 */
public final class n {

    // length
    public final int b;

    public n(int length) {
        b = length;
    }
}
