// Stand-in for ExoPlayer's SsMediaSource (2.4 API).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

/**
 * The manifest is opened through the manifest data-source factory.
 */
public class SsMediaSource extends com.google.android.exoplayer2.source.SingleUriSource {

    public SsMediaSource(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory manifestDataSourceFactory,
                         DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                         Object eventListener) {
        super(uri, manifestDataSourceFactory);
    }
}
