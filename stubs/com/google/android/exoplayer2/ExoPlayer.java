// Stand-in for ExoPlayer's ExoPlayer interface (2.4 API); only its EventListener is used.
package com.google.android.exoplayer2;

public interface ExoPlayer {

    /**
     * The seven callbacks of the 2.4 API, called on the main thread.
     */
    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
                             com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        // playbackState: 1 idle, 2 buffering, 3 ready, 4 ended
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }
}
