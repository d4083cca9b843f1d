// Stand-in for ExoPlayer's HlsMediaSource (2.4 API).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

/**
 * The playlist is opened through the given data-source factory.
 */
public class HlsMediaSource extends com.google.android.exoplayer2.source.SingleUriSource {

    public HlsMediaSource(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory,
                          Handler eventHandler, Object eventListener) {
        super(uri, dataSourceFactory);
    }
}
