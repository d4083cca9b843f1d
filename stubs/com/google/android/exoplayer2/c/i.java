// Stand-in for ExoPlayer's HttpMediaDrmCallback (2.4 API).
package com.google.android.exoplayer2.c;

/**
 * DRM is not available, so no license request is ever sent.
 */
public class i {

    public i(String defaultLicenseUrl, com.google.android.exoplayer2.upstream.HttpDataSource.Factory dataSourceFactory) {
    }

    /**
     * setKeyRequestProperty
     */
    public void a(String name, String value) {
    }
}
