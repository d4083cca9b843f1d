// Stand-in for ExoPlayer's Timeline (2.4 API); only used as a parameter type.
package com.google.android.exoplayer2;

public class Timeline {
}
