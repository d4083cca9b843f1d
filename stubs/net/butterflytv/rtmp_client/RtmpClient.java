// Stand-in for the librtmp client.
package net.butterflytv.rtmp_client;

import java.io.IOException;

/**
 * It cannot speak RTMP, so every open fails with its IOException and an rtmp:// stream ends in the
 * app's own error path.
 */
public class RtmpClient {

    /**
     * RtmpIOException
     */
    public static class a extends IOException {

        public a(String message) {
            super(message);
        }
    }

    /**
     * open: always fails.
     */
    public void a(String url, boolean isPublishMode) throws a {
        throw new a("RTMP is not supported: " + url);
    }

    /**
     * read: nothing can have been opened.
     */
    public int a(byte[] data, int offset, int size) throws a {
        throw new a("Not opened");
    }

    /**
     * close
     */
    public void a() {
    }
}
