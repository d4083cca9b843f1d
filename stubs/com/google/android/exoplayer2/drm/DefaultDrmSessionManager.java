// Stand-in for ExoPlayer's DefaultDrmSessionManager (2.4 API).
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * DRM is not available: FrameworkMediaDrm refuses every scheme before one of these is built.
 */
public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters,
                                    Handler eventHandler, Object eventListener) {
    }
}
