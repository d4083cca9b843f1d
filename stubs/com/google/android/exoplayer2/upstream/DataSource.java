// Stand-in for ExoPlayer's DataSource (2.4 API).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /**
     * The length to read, or -1 when unknown.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * The number of bytes read, or -1 at the end of the input.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
