// Stand-in part of ExoPlayer's media sources (2.4 API): no such class in ExoPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * A source of one window: its uri, opened through one data-source factory.
 */
public abstract class SingleUriSource implements MediaSource {

    private final Uri uri;
    private final com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;

    protected SingleUriSource(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getWindowUri(int windowIndex) {
        return uri;
    }

    @Override
    public com.google.android.exoplayer2.upstream.DataSource.Factory getWindowDataSourceFactory(int windowIndex) {
        return dataSourceFactory;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }
}
