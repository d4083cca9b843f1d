// Stand-in for ExoPlayer's DefaultRenderersFactory (2.4 API).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/**
 * The stand-in player has no renderers, so nothing is kept.
 */
public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   int extensionRendererMode) {
    }
}
