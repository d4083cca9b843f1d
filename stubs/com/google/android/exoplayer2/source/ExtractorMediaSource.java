// Stand-in for ExoPlayer's ExtractorMediaSource (2.4 API).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

/**
 * A progressive stream or file, opened through the given data-source factory.
 */
public class ExtractorMediaSource extends SingleUriSource {

    public ExtractorMediaSource(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory,
                                com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, Object eventListener) {
        super(uri, dataSourceFactory);
    }
}
