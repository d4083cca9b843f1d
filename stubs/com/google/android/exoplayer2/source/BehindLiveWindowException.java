// Stand-in for ExoPlayer's BehindLiveWindowException (2.4 API).
package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * The stand-in player never throws it.
 */
public class BehindLiveWindowException extends IOException {
}
