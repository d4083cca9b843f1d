// Stand-in for ExoPlayer's DefaultRenderersFactory (2.4 API).
package com.google.android.exoplayer2;

import android.content.Context;

/**
 * The stand-in player has no renderers, so nothing is kept.
 */
public class d_2 {

    public d_2(Context context,
               com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmSessionManager,
               int extensionRendererMode) {
    }
}
