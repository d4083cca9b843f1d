// Stand-in for ExoPlayer's SimpleExoPlayer (2.4 API).
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that decodes and draws nothing. prepare opens the media source's uri through the
 * source's data-source factory on a background thread, reads its first bytes and closes it; then,
 * on the main thread, the listeners hear buffering and ready, or get a source error. Play/pause,
 * seeks and the window index are kept as state; the position does not advance and the duration is
 * unknown.
 */
public class t {

    // C.TIME_UNSET
    private static final long TIME_UNSET = -9223372036854775807L;
    // Track types of DefaultRenderersFactory's renderers: video, audio, text, metadata.
    private static final int[] RENDERER_TYPES = {2, 1, 3, 4};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<f_2.a> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    // 1 idle, 2 buffering, 3 ready
    private int playbackState = 1;
    private int windowIndex;
    private long positionMs;
    // Counts prepare and release calls, so a result that arrives after either is dropped.
    private int preparations;

    t() {
    }

    /**
     * getRendererType: 2 video, 1 audio, 3 text, 4 metadata.
     */
    public int a(int rendererIndex) {
        return RENDERER_TYPES[rendererIndex];
    }

    /**
     * getDuration: always unknown (C.TIME_UNSET), as nothing is demuxed.
     */
    public long h() {
        return TIME_UNSET;
    }

    /**
     * getCurrentPosition: the last seek target.
     */
    public long i() {
        return Math.max(0, positionMs);
    }

    /**
     * seekTo(positionMs)
     */
    public void a(long positionMs) {
        this.positionMs = positionMs;
    }

    /**
     * getCurrentWindowIndex
     */
    public int g() {
        return windowIndex;
    }

    /**
     * addListener
     */
    public void a(f_2.a listener) {
        listeners.add(listener);
    }

    /**
     * setPlayWhenReady
     */
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * seekTo(windowIndex, positionMs)
     */
    public void a(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    /**
     * prepare: opens the current window's uri in the background and reports the outcome on the
     * main thread.
     */
    public void a(com.google.android.exoplayer2.g.i mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        final Uri uri = mediaSource.a(windowIndex);
        final com.google.android.exoplayer2.j.f.a dataSourceFactory = mediaSource.b(windowIndex);
        final int preparation = ++preparations;
        playbackState = 2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    open(uri, dataSourceFactory);
                } catch (IOException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new IOException(e);
                }
                final IOException result = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(preparation, result);
                    }
                });
            }
        }, "stand-in player").start();
    }

    /**
     * getPlayWhenReady
     */
    public boolean b() {
        return playWhenReady;
    }

    /**
     * release: listeners hear nothing more.
     */
    public void c() {
        preparations++;
        playbackState = 1;
        listeners.clear();
    }

    /**
     * isCurrentWindowSeekable: true once the media was opened.
     */
    public boolean k() {
        return playbackState == 3;
    }

    private static void open(Uri uri, com.google.android.exoplayer2.j.f.a dataSourceFactory) throws IOException {
        com.google.android.exoplayer2.j.f dataSource = dataSourceFactory.a();
        try {
            dataSource.a(new com.google.android.exoplayer2.j.i(uri));
            byte[] buffer = new byte[4096];
            dataSource.a(buffer, 0, buffer.length);
        } finally {
            dataSource.a();
        }
    }

    private void report(int preparation, IOException error) {
        if (preparation != preparations) {
            return;
        }
        if (error != null) {
            playbackState = 1;
            e_2 exception = new e_2(0, error);
            for (f_2.a listener : listeners) {
                listener.a(exception);
            }
            return;
        }
        for (f_2.a listener : listeners) {
            listener.a(playWhenReady, 2);
        }
        // A listener may have released or prepared the player again meanwhile.
        if (preparation != preparations) {
            return;
        }
        playbackState = 3;
        for (f_2.a listener : listeners) {
            listener.a(playWhenReady, 3);
        }
    }
}
