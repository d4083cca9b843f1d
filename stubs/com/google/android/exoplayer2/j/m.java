// Stand-in for ExoPlayer's DefaultDataSourceFactory (2.4 API).
package com.google.android.exoplayer2.j;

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
public class m implements f.a {

    private final Context context;
    private final f.a baseDataSourceFactory;

    public m(Context context, k listener, f.a baseDataSourceFactory) {
        this.context = context;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public f a() {
        return new DefaultDataSource(context, baseDataSourceFactory.a());
    }

    private static final class DefaultDataSource implements f {

        private final Context context;
        private final f baseDataSource;
        private Uri uri;
        // The local file or content being read, or null while baseDataSource reads.
        private InputStream stream;
        private boolean baseOpened;

        DefaultDataSource(Context context, f baseDataSource) {
            this.context = context;
            this.baseDataSource = baseDataSource;
        }

        @Override
        public long a(i dataSpec) throws IOException {
            uri = dataSpec.a_4;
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
                return -1;
            }
            baseOpened = true;
            return baseDataSource.a(dataSpec);
        }

        @Override
        public int a(byte[] buffer, int offset, int readLength) throws IOException {
            return baseOpened ? baseDataSource.a(buffer, offset, readLength)
                    : stream.read(buffer, offset, readLength);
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
                } else if (baseOpened) {
                    baseDataSource.a();
                }
            } finally {
                stream = null;
                baseOpened = false;
            }
        }
    }
}
