// Stand-in for ExoPlayer's DashMediaSource (2.4 API).
package com.google.android.exoplayer2.g.b;

import android.net.Uri;
import android.os.Handler;

/**
 * The manifest is opened through the manifest data-source factory.
 */
public class c extends com.google.android.exoplayer2.g.SingleUriSource {

    public c(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory manifestDataSourceFactory, f.a chunkSourceFactory,
             Handler eventHandler, Object eventListener) {
        super(uri, manifestDataSourceFactory);
    }
}
