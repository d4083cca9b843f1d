// Stand-in for ExoPlayer's ExtractorMediaSource (2.4 API).
package com.google.android.exoplayer2.g;

import android.net.Uri;
import android.os.Handler;

/**
 * A progressive stream or file, opened through the given data-source factory.
 */
public class g extends SingleUriSource {

    public g(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory,
             com.google.android.exoplayer2.d.c_2 extractorsFactory, Handler eventHandler, Object eventListener) {
        super(uri, dataSourceFactory);
    }
}
