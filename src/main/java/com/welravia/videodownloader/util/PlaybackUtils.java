package com.welravia.videodownloader.util;

/**
 * Pure, Context-free playback decision helpers.
 */
public class PlaybackUtils {

    /** Delay (ms) returned for negative inputs. */
    private static final long DEFAULT_DELAY_MS = 5000;

    /**
     * Whether the given playback state is the "ready" state (3).
     */
    public static boolean isPlaying(int playbackState) {
        // Any other state counts as not playing.
        return playbackState == 3;
    }

    /**
     * Whether the given ad type is the rewarded video (3).
     */
    public static boolean isRewardedAd(int adType) {
        return adType == 3;
    }

    /**
     * Converts a delay in seconds to milliseconds:
     * <ul>
     *   <li>{@code 0} → {@code 0} (fire immediately)</li>
     *   <li>{@code > 0} → {@code seconds * 1000}</li>
     *   <li>{@code < 0} → {@code DEFAULT_DELAY_MS} (5000)</li>
     * </ul>
     */
    public static long toDelayMillis(int seconds) {
        // For example, 3 gives 3000, 0 gives 0, and -2 gives the 5000 default.
        if (seconds == 0) {
            return 0;
        }
        if (seconds >= 0) {
            return seconds * 1000;
        }
        return DEFAULT_DELAY_MS;
    }
}
