// Stand-in for ExoPlayer's DefaultBandwidthMeter (2.4 API).
package com.google.android.exoplayer2.upstream;

/**
 * Nothing is measured.
 */
public class DefaultBandwidthMeter {
}
