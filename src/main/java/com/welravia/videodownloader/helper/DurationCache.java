package com.welravia.videodownloader.helper;

import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.model.VideoPlaylist;
import com.welravia.videodownloader.util.PlayerSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides an in-memory cache that maps stream URLs to durations.
 */
public class DurationCache {

    /**
     * Created lazily by putDuration, so it is null until the first store.
     */
    public static HashMap<String, Long> durations;

    public static VideoPlaylist currentFolder;


    /**
     * Returns the duration of the video stored in the list at the specified position.
     *
     * @param videoFiles A ArrayList that stores information about the files to be parsed.
     * @param position A position in the list.
     *
     * @return The duration of the video stored in the list at the specified position.
     * If the {@link PlayerSettings#isResumeLastPlayed()} method returns {@code false},
     * no duration is stored or the lookup fails, -9223372036854775807 is returned.
     */
    public static long getDurationAt(final ArrayList<VideoFile> videoFiles, final int position) {
        // This sentinel means no stored duration, and callers must check for it.
        long ret_val = -9223372036854775807L;

        try {
            if (PlayerSettings.isResumeLastPlayed()) {
                // A negative or out-of-range position throws and is swallowed, returning the
                // sentinel.
                ret_val = lookupDuration(videoFiles.get(position).getUrl());
            }
        } catch (final Exception ignored) {}

        return ret_val;
    }

    /**
     * Removes the duration of the video stored in the stream list at the specified position.
     *
     * @param folder A folder of stream items.
     * @param position A position in the stream list.
     */
    public static void removeDurationAt(final VideoPlaylist folder, final int position) {
        if (folder != null) {
            try {
                final ArrayList<VideoFile> videos = folder.getVideos();

                // A negative position passes this check, but the get then throws and is swallowed.
                if (videos != null && position < videos.size()) {
                    removeDuration(videos.get(position).getUrl());
                }
            } catch (final Exception ignored) {}
        }
    }

    /**
     * Sets the duration of the video stored in the stream list at the specified position.
     *
     * @param folder A folder of stream items.
     * @param position A position in the stream list.
     * @param duration The duration of the video stored in the stream list at the specified position.
     */
    public static void storeDurationAt(final VideoPlaylist folder, final int position, final long duration) {
        try {
            // Nothing is cached while resuming the last played video is disabled.
            if (PlayerSettings.isResumeLastPlayed() && folder != null) {
                final ArrayList<VideoFile> videos = folder.getVideos();

                if (videos != null && position < videos.size()) {
                    putDuration(videos.get(position).getUrl(), duration);
                }
            }
        } catch (final Exception ignored) {}
    }

    /**
     * Removes the specified stream from the duration cache.
     *
     * @param name Stream's URL.
     */
    public static void removeDuration(final String name) {
        try {
            if (durations != null) {
                durations.remove(name);
            }
        } catch (final Exception ignored) {}
    }

    private static void putDuration(final String name, final long duration) {
        try {
            if (durations == null) {
                durations = new HashMap<String, Long>();
            }

            durations.put(name, new Long(duration));
        } catch (final Exception ignored) {}
    }

    private static long lookupDuration(final String url) {
        // The setting is checked again, so a disabled setting hides durations that were stored
        // earlier.
        if (PlayerSettings.isResumeLastPlayed() && durations != null) {
            final Long value = durations.get(url);

            if (value != null) {
                return value.longValue();
            }
        }

        return -9223372036854775807L;
    }

}
