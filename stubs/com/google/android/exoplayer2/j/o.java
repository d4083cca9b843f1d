// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory (2.4 API).
package com.google.android.exoplayer2.j;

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
public class o implements q.b {

    private final String userAgent;
    private final q.RequestProperties defaultRequestProperties = new q.RequestProperties();

    public o(String userAgent, k listener) {
        this.userAgent = userAgent;
    }

    /**
     * getDefaultRequestProperties: sent by every source this factory creates.
     */
    public q.RequestProperties c() {
        return defaultRequestProperties;
    }

    @Override
    public f a() {
        return new HttpDataSource(userAgent, defaultRequestProperties);
    }

    private static final class HttpDataSource implements f {

        private final String userAgent;
        private final q.RequestProperties requestProperties;
        private Uri uri;
        private HttpURLConnection connection;
        private InputStream stream;

        HttpDataSource(String userAgent, q.RequestProperties requestProperties) {
            this.userAgent = userAgent;
            this.requestProperties = requestProperties;
        }

        @Override
        public long a(i dataSpec) throws IOException {
            uri = dataSpec.a_4;
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            for (Map.Entry<String, String> property : requestProperties.snapshot().entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            connection.setRequestProperty("User-Agent", userAgent);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                a();
                throw new IOException("Response code: " + responseCode);
            }
            stream = connection.getInputStream();
            return connection.getContentLengthLong();
        }

        @Override
        public int a(byte[] buffer, int offset, int readLength) throws IOException {
            return stream.read(buffer, offset, readLength);
        }

        @Override
        public Uri b() {
            return uri;
        }

        @Override
        public void a() throws IOException {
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
