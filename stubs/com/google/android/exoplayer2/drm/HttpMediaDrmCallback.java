// Stand-in for ExoPlayer's HttpMediaDrmCallback (2.4 API).
package com.google.android.exoplayer2.drm;

/**
 * DRM is not available, so no license request is ever sent.
 */
public class HttpMediaDrmCallback {

    public HttpMediaDrmCallback(String defaultLicenseUrl,
                                com.google.android.exoplayer2.upstream.HttpDataSource.Factory dataSourceFactory) {
    }

    public void setKeyRequestProperty(String name, String value) {
    }
}
