// Stand-in for ExoPlayer's DashMediaSource (2.4 API).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

/**
 * The manifest is opened through the manifest data-source factory.
 */
public class DashMediaSource extends com.google.android.exoplayer2.source.SingleUriSource {

    public DashMediaSource(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory manifestDataSourceFactory,
                           DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           Object eventListener) {
        super(uri, manifestDataSourceFactory);
    }
}
