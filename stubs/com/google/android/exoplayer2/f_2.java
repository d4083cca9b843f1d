// Stand-in for ExoPlayer's ExoPlayer interface (2.4 API); only its EventListener is used.
package com.google.android.exoplayer2;

public interface f_2 {

    /**
     * ExoPlayer.EventListener with the seven callbacks of the 2.4 API, called on the main thread.
     */
    interface a {
        // onTimelineChanged
        void a(u timeline, Object manifest);

        // onTracksChanged
        void a(com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
               com.google.android.exoplayer2.i.h trackSelections);

        // onLoadingChanged
        void a_(boolean isLoading);

        // onPlayerStateChanged: 1 idle, 2 buffering, 3 ready, 4 ended
        void a(boolean playWhenReady, int playbackState);

        // onPlayerError
        void a(e_2 error);

        // onPositionDiscontinuity
        void s_();

        // onPlaybackParametersChanged
        void a(o playbackParameters);
    }
}
