// Stand-in for ExoPlayer's TrackSelectionArray (2.4 API); the stand-in player selects nothing, so it holds nothing.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
