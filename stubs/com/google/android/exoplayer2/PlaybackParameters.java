// Stand-in for ExoPlayer's PlaybackParameters (2.4 API); only used as a parameter type.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
