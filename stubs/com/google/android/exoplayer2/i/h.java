// Stand-in for ExoPlayer's TrackSelectionArray (2.4 API); only used as a parameter type.
package com.google.android.exoplayer2.i;

public class h {
}
