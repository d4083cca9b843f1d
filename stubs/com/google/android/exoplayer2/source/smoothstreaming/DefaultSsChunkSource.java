// Stand-in for ExoPlayer's DefaultSsChunkSource (2.4 API); only its Factory is used.
package com.google.android.exoplayer2.source.smoothstreaming;

public final class DefaultSsChunkSource {

    private DefaultSsChunkSource() {
    }

    /**
     * The stand-in player loads no chunks.
     */
    public static final class Factory {

        public Factory(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) {
        }
    }
}
