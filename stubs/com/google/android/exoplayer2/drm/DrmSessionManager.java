// Stand-in for ExoPlayer's DrmSessionManager (2.4 API); only used as a type.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
