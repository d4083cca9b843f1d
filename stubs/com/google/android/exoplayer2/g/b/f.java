// Stand-in for ExoPlayer's DefaultDashChunkSource (2.4 API); only its Factory is used.
package com.google.android.exoplayer2.g.b;

public final class f {

    private f() {
    }

    /**
     * DefaultDashChunkSource.Factory. The stand-in player loads no chunks.
     */
    public static final class a {

        public a(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) {
        }
    }
}
