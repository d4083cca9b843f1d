// Stand-in for ExoPlayer's DefaultDashChunkSource (2.4 API); only its Factory is used.
package com.google.android.exoplayer2.source.dash;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    /**
     * The stand-in player loads no chunks.
     */
    public static final class Factory {

        public Factory(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) {
        }
    }
}
