// Stand-in for ExoPlayer's DataSpec (2.4 API).
package com.google.android.exoplayer2.j;

import android.net.Uri;

/**
 * The uri to open.
 */
public class i {

    // uri
    public final Uri a_4;

    public i(Uri uri) {
        a_4 = uri;
    }
}
