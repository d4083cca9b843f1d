// Stand-in for ExoPlayer's SimpleExoPlayer (2.4 API).
package com.google.android.exoplayer2;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that decodes and draws nothing, and plays on a clock. prepare opens the current window's
 * uri through the source's data-source factory on a background thread, reads its first bytes and
 * closes it, and asks android.media.MediaExtractor for the window's tracks: the longest track's
 * duration is the window's length (unknown when no track gives one), and each track is a group of
 * one format in the renderer of its kind. Then, on the main thread, the track selector maps those
 * tracks and the listeners hear buffering, the tracks and ready, or get a source error. While ready
 * and playing, the position advances with elapsedRealtime from the last seek target up to the
 * length. At the end of a window the player moves to the next one of a playlist (a position
 * discontinuity) and opens it, or, at the last one, ends (state 4).
 */
public class SimpleExoPlayer {

    // C.TIME_UNSET
    private static final long TIME_UNSET = -9223372036854775807L;
    // Track types of DefaultRenderersFactory's renderers: video, audio, text, metadata.
    private static final int[] RENDERER_TYPES = {2, 1, 3, 4};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ExoPlayer.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final com.google.android.exoplayer2.trackselection.MappingTrackSelector trackSelector;
    private final Runnable endOfWindow = new Runnable() {
        @Override
        public void run() {
            endWindow();
        }
    };
    private com.google.android.exoplayer2.source.MediaSource mediaSource;
    private boolean playWhenReady;
    // 1 idle, 2 buffering, 3 ready, 4 ended
    private int playbackState = 1;
    private int windowIndex;
    // The position at clockMs, from where it advances while ready and playing.
    private long positionMs;
    private long clockMs;
    private long durationMs = TIME_UNSET;
    // Counts prepare and release calls, so a result that arrives after either is dropped.
    private int preparations;

    SimpleExoPlayer(com.google.android.exoplayer2.trackselection.MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /**
     * 2 video, 1 audio, 3 text, 4 metadata.
     */
    public int getRendererType(int rendererIndex) {
        return RENDERER_TYPES[rendererIndex];
    }

    /**
     * The current window's length, or C.TIME_UNSET while unknown.
     */
    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == 3 && playWhenReady) {
            position += SystemClock.elapsedRealtime() - clockMs;
        }
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public void seekTo(long positionMs) {
        setPosition(positionMs);
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        long position = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        setPosition(position);
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        setPosition(positionMs);
    }

    /**
     * Opens the current window in the background and reports the outcome on the main thread.
     */
    public void prepare(com.google.android.exoplayer2.source.MediaSource mediaSource, boolean resetPosition,
                        boolean resetState) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        openWindow();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * The clock stops and listeners hear nothing more.
     */
    public void release() {
        preparations++;
        playbackState = 1;
        mainHandler.removeCallbacks(endOfWindow);
        listeners.clear();
    }

    /**
     * True once the media was opened.
     */
    public boolean isCurrentWindowSeekable() {
        return playbackState == 3;
    }

    /**
     * Restarts the clock at the given position (a negative one is the start) and, while ready and
     * playing, schedules the end of a window of known length.
     */
    private void setPosition(long position) {
        positionMs = Math.max(0, position);
        clockMs = SystemClock.elapsedRealtime();
        mainHandler.removeCallbacks(endOfWindow);
        if (playbackState == 3 && playWhenReady && durationMs != TIME_UNSET) {
            mainHandler.postDelayed(endOfWindow, Math.max(0, durationMs - positionMs));
        }
    }

    private void endWindow() {
        if (windowIndex + 1 < mediaSource.getWindowCount()) {
            windowIndex++;
            positionMs = 0;
            for (ExoPlayer.EventListener listener : listeners) {
                listener.onPositionDiscontinuity();
            }
            openWindow();
        } else {
            positionMs = durationMs;
            playbackState = 4;
            for (ExoPlayer.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, 4);
            }
        }
    }

    private void openWindow() {
        final Uri uri = mediaSource.getWindowUri(windowIndex);
        final com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory = mediaSource.getWindowDataSourceFactory(windowIndex);
        final int preparation = ++preparations;
        playbackState = 2;
        durationMs = TIME_UNSET;
        mainHandler.removeCallbacks(endOfWindow);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                Tracks tracks = null;
                try {
                    open(uri, dataSourceFactory);
                    tracks = readTracks(uri);
                } catch (IOException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new IOException(e);
                }
                final IOException result = error;
                final Tracks found = tracks;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(preparation, result, found);
                    }
                });
            }
        }, "stand-in player").start();
    }

    private static void open(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) throws IOException {
        com.google.android.exoplayer2.upstream.DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(new com.google.android.exoplayer2.upstream.DataSpec(uri));
            byte[] buffer = new byte[4096];
            dataSource.read(buffer, 0, buffer.length);
        } finally {
            dataSource.close();
        }
    }

    /**
     * The window's length and its tracks as MediaExtractor reports them; none when it can't read
     * the uri.
     */
    private static Tracks readTracks(Uri uri) {
        long durationMs = TIME_UNSET;
        int[] groupCounts = new int[RENDERER_TYPES.length];
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(uri.toString());
            for (int track = 0; track < extractor.getTrackCount(); track++) {
                MediaFormat format = extractor.getTrackFormat(track);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationMs = Math.max(durationMs, format.getLong(MediaFormat.KEY_DURATION) / 1000);
                }
                String mime = String.valueOf(format.getString(MediaFormat.KEY_MIME));
                int type = mime.startsWith("video/") ? 2 : mime.startsWith("audio/") ? 1
                        : mime.startsWith("text/") ? 3 : 0;
                for (int renderer = 0; renderer < RENDERER_TYPES.length; renderer++) {
                    if (RENDERER_TYPES[renderer] == type) {
                        groupCounts[renderer]++;
                    }
                }
            }
        } catch (IOException ignore) {
        } finally {
            extractor.release();
        }
        com.google.android.exoplayer2.source.TrackGroupArray[] groups = new com.google.android.exoplayer2.source.TrackGroupArray[RENDERER_TYPES.length];
        int[] support = new int[RENDERER_TYPES.length];
        int groupCount = 0;
        for (int renderer = 0; renderer < RENDERER_TYPES.length; renderer++) {
            groups[renderer] = new com.google.android.exoplayer2.source.TrackGroupArray(groupCounts[renderer]);
            // 3: the renderer plays its tracks
            support[renderer] = groupCounts[renderer] > 0 ? 3 : 0;
            groupCount += groupCounts[renderer];
        }
        return new Tracks(durationMs, new com.google.android.exoplayer2.source.TrackGroupArray(groupCount),
                new com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo(RENDERER_TYPES, groups, support));
    }

    private void report(int preparation, IOException error, Tracks tracks) {
        if (preparation != preparations) {
            return;
        }
        if (error != null) {
            playbackState = 1;
            ExoPlaybackException exception = new ExoPlaybackException(0, error);
            for (ExoPlayer.EventListener listener : listeners) {
                listener.onPlayerError(exception);
            }
            return;
        }
        durationMs = tracks.durationMs;
        trackSelector.setCurrentMappedTrackInfo(tracks.mappedTrackInfo);
        for (ExoPlayer.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, 2);
        }
        for (ExoPlayer.EventListener listener : listeners) {
            listener.onTracksChanged(tracks.trackGroups, new com.google.android.exoplayer2.trackselection.TrackSelectionArray());
        }
        // A listener may have released or prepared the player again meanwhile.
        if (preparation != preparations) {
            return;
        }
        playbackState = 3;
        setPosition(positionMs);
        for (ExoPlayer.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, 3);
        }
    }

    /**
     * What was read of a window: its length, all its track groups, and their mapping to the
     * renderers.
     */
    private static final class Tracks {
        final long durationMs;
        final com.google.android.exoplayer2.source.TrackGroupArray trackGroups;
        final com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo;

        Tracks(long durationMs, com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
               com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
            this.durationMs = durationMs;
            this.trackGroups = trackGroups;
            this.mappedTrackInfo = mappedTrackInfo;
        }
    }
}
