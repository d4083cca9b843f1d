// Stand-in for ExoPlayer's DataSpec (2.4 API).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/**
 * The uri to open.
 */
public class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
