// Stand-in for ExoPlayer's HlsMediaSource (2.4 API).
package com.google.android.exoplayer2.g.c;

import android.net.Uri;
import android.os.Handler;

/**
 * The playlist is opened through the given data-source factory.
 */
public class h implements com.google.android.exoplayer2.g.i {

    private final Uri uri;
    private final com.google.android.exoplayer2.j.f.a dataSourceFactory;

    public h(Uri uri, com.google.android.exoplayer2.j.f.a dataSourceFactory, Handler eventHandler,
             Object eventListener) {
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
