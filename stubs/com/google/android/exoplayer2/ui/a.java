// Stand-in for ExoPlayer's PlaybackControlView (2.4 API); only its VisibilityListener is used.
package com.google.android.exoplayer2.ui;

public final class a {

    private a() {
    }

    /**
     * PlaybackControlView.VisibilityListener
     */
    public interface c {
        // onVisibilityChange
        void b_(int visibility);
    }
}
