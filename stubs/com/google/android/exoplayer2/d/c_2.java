// Stand-in for ExoPlayer's DefaultExtractorsFactory (2.4 API).
package com.google.android.exoplayer2.d;

/**
 * The stand-in player extracts nothing.
 */
public class c_2 {
}
