// Stand-in for ExoPlayer's SsMediaSource (2.4 API).
package com.google.android.exoplayer2.g.d;

import android.net.Uri;
import android.os.Handler;

/**
 * The manifest is opened through the manifest data-source factory.
 */
public class d extends com.google.android.exoplayer2.g.SingleUriSource {

    public d(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory manifestDataSourceFactory, a_2.a chunkSourceFactory,
             Handler eventHandler, Object eventListener) {
        super(uri, manifestDataSourceFactory);
    }
}
