// Stand-in for the librtmp client.
package net.butterflytv.rtmp_client;

import java.io.IOException;

/**
 * It cannot speak RTMP, so every open fails with its IOException and an rtmp:// stream ends in the
 * app's own error path.
 */
public class RtmpClient {

    public static class RtmpIOException extends IOException {

        public RtmpIOException(String message) {
            super(message);
        }
    }

    /**
     * Always fails.
     */
    public void open(String url, boolean isPublishMode) throws RtmpIOException {
        throw new RtmpIOException("RTMP is not supported: " + url);
    }

    /**
     * Nothing can have been opened.
     */
    public int read(byte[] data, int offset, int size) throws RtmpIOException {
        throw new RtmpIOException("Not opened");
    }

    public void close() {
    }
}
