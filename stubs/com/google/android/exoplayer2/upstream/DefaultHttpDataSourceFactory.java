// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory (2.4 API).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Its sources open the url with HttpURLConnection, sending the user agent and the default request
 * properties.
 */
public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;
    private final HttpDataSource.RequestProperties defaultRequestProperties = new HttpDataSource.RequestProperties();

    /**
     * The bandwidth meter is ignored, so no transfer is reported to it.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    /**
     * Sent by every source this factory creates.
     */
    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent, defaultRequestProperties);
    }

    private static final class DefaultHttpDataSource implements DataSource {

        private final String userAgent;
        private final HttpDataSource.RequestProperties requestProperties;
        private Uri uri;
        private HttpURLConnection connection;
        private InputStream stream;

        DefaultHttpDataSource(String userAgent, HttpDataSource.RequestProperties requestProperties) {
            this.userAgent = userAgent;
            this.requestProperties = requestProperties;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            for (Map.Entry<String, String> property : requestProperties.snapshot().entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            connection.setRequestProperty("User-Agent", userAgent);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                close();
                // ExoPlayer throws InvalidResponseCodeException carrying the code and headers;
                // here it is a plain IOException with the code in its message.
                throw new IOException("Response code: " + responseCode);
            }
            stream = connection.getInputStream();
            return connection.getContentLengthLong();
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return stream.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            try {
                if (stream != null) {
                    stream.close();
                }
            } finally {
                stream = null;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }
}
