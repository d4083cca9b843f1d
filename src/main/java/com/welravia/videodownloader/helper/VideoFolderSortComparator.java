package com.welravia.videodownloader.helper;

import com.welravia.videodownloader.model.VideoPlaylist;
import com.welravia.videodownloader.util.PlayerSettings;

import java.util.Comparator;

/**
 * Provides a comparator for sorting folders by the sort type selected in the
 * player settings.
 *
 * An instance of this class is used when sorting the list of grouped folders.
 */
class VideoFolderSortComparator implements Comparator {

    /**
     * The same sort type codes mean something else here. 1014 and 1015 order by timestamp, and
     * 1012 and 1013 by video count.
     */
    public int compareFolders(final VideoPlaylist folder1, final VideoPlaylist folder2) {
        int ret_val = 0;

        try {
            final int sortType = PlayerSettings.getSortType();

            if (sortType == 1014) {
                ret_val = DeviceUtils.compareLongs(folder1.getTimestamp(), folder2.getTimestamp());
            } else if (sortType == 1015) {
                ret_val = DeviceUtils.compareLongs(folder2.getTimestamp(), folder1.getTimestamp());
            } else if (sortType == 1012) {
                ret_val = DeviceUtils.compareInts(folder1.getVideoCount(), folder2.getVideoCount());
            } else if (sortType == 1013) {
                ret_val = DeviceUtils.compareInts(folder2.getVideoCount(), folder1.getVideoCount());
            } else if (sortType == 1011) {
                // Titles compare ignoring case, unlike file names in the file comparator.
                ret_val = folder2.getTitle().compareToIgnoreCase(folder1.getTitle());
            } else {
                ret_val = folder1.getTitle().compareToIgnoreCase(folder2.getTitle());
            }
        } catch (final Exception ignored) {}

        return ret_val;
    }

    /**
     * Compares its two arguments for order.
     *
     * @param folder1 The first folder to compare.
     * @param folder2 The second folder to compare.
     *
     * @return A negative integer, zero, or a positive integer if
     * {@code folder1} comes before, equal or after {@code folder2}.
     */
    @Override
    public int compare(Object folder1, Object folder2) {
        return compareFolders((VideoPlaylist)folder1 , (VideoPlaylist)folder2);
    }

}
