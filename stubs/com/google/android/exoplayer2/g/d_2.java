// Stand-in for ExoPlayer's ConcatenatingMediaSource (2.4 API).
package com.google.android.exoplayer2.g;

import android.net.Uri;

/**
 * One window per source.
 */
public class d_2 implements i {

    private final i[] mediaSources;

    public d_2(i... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public Uri a(int windowIndex) {
        return source(windowIndex).a(0);
    }

    @Override
    public com.google.android.exoplayer2.upstream.DataSource.Factory b(int windowIndex) {
        return source(windowIndex).b(0);
    }

    @Override
    public int c() {
        return mediaSources.length;
    }

    private i source(int windowIndex) {
        return mediaSources[windowIndex >= 0 && windowIndex < mediaSources.length ? windowIndex : 0];
    }
}
