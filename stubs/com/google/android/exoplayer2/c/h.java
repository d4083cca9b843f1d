// Stand-in for ExoPlayer's FrameworkMediaDrm (2.4 API).
package com.google.android.exoplayer2.c;

import java.util.UUID;

/**
 * DRM is not available.
 */
public final class h {

    private h() {
    }

    /**
     * newInstance: refuses every scheme as unsupported (reason 1).
     */
    public static h a(UUID uuid) throws l {
        throw new l(1);
    }
}
