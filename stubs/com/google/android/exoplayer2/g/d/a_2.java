// Stand-in for ExoPlayer's DefaultSsChunkSource (2.4 API); only its Factory is used.
package com.google.android.exoplayer2.g.d;

public final class a_2 {

    private a_2() {
    }

    /**
     * DefaultSsChunkSource.Factory. The stand-in player loads no chunks.
     */
    public static final class a {

        public a(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) {
        }
    }
}
