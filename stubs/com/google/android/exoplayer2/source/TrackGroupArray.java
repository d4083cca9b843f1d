// Stand-in for ExoPlayer's TrackGroupArray (2.4 API).
package com.google.android.exoplayer2.source;

/**
 * Only the number of groups is kept.
 */
public final class TrackGroupArray {

    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
