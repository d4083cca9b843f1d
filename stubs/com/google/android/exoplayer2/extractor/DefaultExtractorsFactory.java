// Stand-in for ExoPlayer's DefaultExtractorsFactory (2.4 API).
package com.google.android.exoplayer2.extractor;

/**
 * The stand-in player extracts nothing.
 */
public class DefaultExtractorsFactory {
}
