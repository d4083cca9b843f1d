// Stand-in for ExoPlayer's DefaultDataSourceFactory (2.4 API).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Its sources read file: uris and plain paths from disk and content: uris through the Context's
 * ContentResolver, and hand every other scheme to a source of the base factory.
 */
public class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    /**
     * The bandwidth meter is ignored, so no transfer is reported to it.
     */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource(context, baseDataSourceFactory.createDataSource());
    }

    private static final class DefaultDataSource implements DataSource {

        private final Context context;
        private final DataSource baseDataSource;
        private Uri uri;
        // The local file or content being read, or null while baseDataSource reads.
        private InputStream stream;
        private boolean baseOpened;

        DefaultDataSource(Context context, DataSource baseDataSource) {
            this.context = context;
            this.baseDataSource = baseDataSource;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            String scheme = uri.getScheme();
            if (scheme == null || scheme.isEmpty() || scheme.equals("file")) {
                File file = new File(uri.getPath());
                stream = new FileInputStream(file);
                return file.length();
            }
            if (scheme.equals("content")) {
                stream = context.getContentResolver().openInputStream(uri);
                if (stream == null) {
                    throw new FileNotFoundException("Could not open " + uri);
                }
                // Length is reported unknown, while ExoPlayer's content source gives the
                // descriptor's length when it has one.
                return -1;
            }
            baseOpened = true;
            return baseDataSource.open(dataSpec);
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return baseOpened ? baseDataSource.read(buffer, offset, readLength)
                    : stream.read(buffer, offset, readLength);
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
                } else if (baseOpened) {
                    baseDataSource.close();
                }
            } finally {
                stream = null;
                baseOpened = false;
            }
        }
    }
}
