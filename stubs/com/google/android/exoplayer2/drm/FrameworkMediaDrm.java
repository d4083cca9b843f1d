// Stand-in for ExoPlayer's FrameworkMediaDrm (2.4 API).
package com.google.android.exoplayer2.drm;

import java.util.UUID;

/**
 * DRM is not available.
 */
public final class FrameworkMediaDrm {

    private FrameworkMediaDrm() {
    }

    /**
     * Refuses every scheme as unsupported (reason 1).
     */
    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        throw new UnsupportedDrmException(1);
    }
}
