// Stand-in for ExoPlayer's DefaultDrmSessionManager (2.4 API).
package com.google.android.exoplayer2.c;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * DRM is not available: c.h refuses every scheme before one of these is built.
 */
public class a<T> implements d<T> {

    public a(UUID uuid, h mediaDrm, i callback, HashMap<String, String> optionalKeyRequestParameters,
             Handler eventHandler, Object eventListener) {
    }
}
