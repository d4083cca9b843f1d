// Stand-in for ExoPlayer's PlaybackControlView (2.4 API); only its VisibilityListener is used.
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {

    private PlaybackControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
