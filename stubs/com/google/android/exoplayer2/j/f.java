// Stand-in for ExoPlayer's DataSource (2.4 API).
package com.google.android.exoplayer2.j;

import android.net.Uri;

import java.io.IOException;

public interface f {

    /**
     * open: the length to read, or -1 when unknown.
     */
    long a(i dataSpec) throws IOException;

    /**
     * read: the number of bytes read, or -1 at the end of the input.
     */
    int a(byte[] buffer, int offset, int readLength) throws IOException;

    /**
     * getUri
     */
    Uri b();

    /**
     * close
     */
    void a() throws IOException;

    /**
     * DataSource.Factory
     */
    interface a {
        // createDataSource
        f a();
    }
}
