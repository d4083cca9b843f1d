// Stand-in for ExoPlayer's DashMediaSource (2.4 API).
package com.google.android.exoplayer2.g.b;

import android.net.Uri;
import android.os.Handler;

/**
 * The manifest is opened through the manifest data-source factory.
 */
public class c implements com.google.android.exoplayer2.g.i {

    private final Uri uri;
    private final com.google.android.exoplayer2.j.f.a manifestDataSourceFactory;

    public c(Uri uri, com.google.android.exoplayer2.j.f.a manifestDataSourceFactory, f.a chunkSourceFactory,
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
