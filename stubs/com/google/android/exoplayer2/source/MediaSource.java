// Stand-in for ExoPlayer's MediaSource (2.4 API).
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * The stand-in player asks a source which uri it plays at a window and which data-source factory
 * opens it.
 */
public interface MediaSource {

    /**
     * The uri played at the given window.
     */
    Uri getWindowUri(int windowIndex);

    /**
     * The factory that opens the uri played at the given window.
     */
    com.google.android.exoplayer2.upstream.DataSource.Factory getWindowDataSourceFactory(int windowIndex);

    int getWindowCount();
}
