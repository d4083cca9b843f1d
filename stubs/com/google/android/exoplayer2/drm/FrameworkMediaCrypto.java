// Stand-in for ExoPlayer's FrameworkMediaCrypto (2.4 API); only used as a type argument.
package com.google.android.exoplayer2.drm;

public class FrameworkMediaCrypto {
}
