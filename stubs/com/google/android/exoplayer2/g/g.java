// Stand-in for ExoPlayer's ExtractorMediaSource (2.4 API).
package com.google.android.exoplayer2.g;

import android.net.Uri;
import android.os.Handler;

/**
 * A progressive stream or file, opened through the given data-source factory.
 */
public class g implements i {

    private final Uri uri;
    private final com.google.android.exoplayer2.j.f.a dataSourceFactory;

    public g(Uri uri, com.google.android.exoplayer2.j.f.a dataSourceFactory,
             com.google.android.exoplayer2.d.c_2 extractorsFactory, Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri a(int windowIndex) {
        return uri;
    }

    @Override
    public com.google.android.exoplayer2.j.f.a b(int windowIndex) {
        return dataSourceFactory;
    }
}
