// Stand-in for ExoPlayer's SsMediaSource (2.4 API).
package com.google.android.exoplayer2.g.d;

import android.net.Uri;
import android.os.Handler;

/**
 * The manifest is opened through the manifest data-source factory.
 */
public class d implements com.google.android.exoplayer2.g.i {

    private final Uri uri;
    private final com.google.android.exoplayer2.j.f.a manifestDataSourceFactory;

    public d(Uri uri, com.google.android.exoplayer2.j.f.a manifestDataSourceFactory, a_2.a chunkSourceFactory,
             Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    public Uri a(int windowIndex) {
        return uri;
    }

    @Override
    public com.google.android.exoplayer2.j.f.a b(int windowIndex) {
        return manifestDataSourceFactory;
    }
}
