// Stand-in for ExoPlayer's ConcatenatingMediaSource (2.4 API).
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * One window per source.
 */
public class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public Uri getWindowUri(int windowIndex) {
        return source(windowIndex).getWindowUri(0);
    }

    @Override
    public com.google.android.exoplayer2.upstream.DataSource.Factory getWindowDataSourceFactory(int windowIndex) {
        return source(windowIndex).getWindowDataSourceFactory(0);
    }

    @Override
    public int getWindowCount() {
        // Counts one window per source; ExoPlayer counts every window of each child timeline.
        return mediaSources.length;
    }

    private MediaSource source(int windowIndex) {
        return mediaSources[windowIndex >= 0 && windowIndex < mediaSources.length ? windowIndex : 0];
    }
}
