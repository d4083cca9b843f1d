package com.welravia.videodownloader.helper;

import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.util.PlayerSettings;

import java.util.Comparator;

/**
 * Provides a comparator for sorting files by folder path and, within a folder,
 * by the sort type selected in the player settings.
 *
 * An instance of this class is used when sorting the last set of files found by
 * scanning the filesystem.
 */
public class VideoFileSortComparator implements Comparator {

    /**
     * Compares the two specified files for sort order.
     *
     * @param file1 A file.
     * @param file2 Another file.
     *
     * @return The result of comparing the folder paths if they differ ignoring case,
     * otherwise the result of comparing the files by the selected sort type;
     * 0 if the comparison fails.
     */
    public int compareFiles(final VideoFile file1, final VideoFile file2) {
        int ret_val = 0;

        try {
            // Files group by folder path. Equality ignores case, but the ordering between different
            // paths is case-sensitive.
            if (!file1.getFolderPath().equalsIgnoreCase(file2.getFolderPath())) {
                ret_val = file1.getFolderPath().compareTo(file2.getFolderPath());
            } else {
                final int sortType = PlayerSettings.getSortType();

                // Within a group, 1014 and 1015 order by last-modified time ascending and descending,
                // and 1012 and 1013 by size. 1011 orders by name descending; any other value orders by name
                // ascending.
                if (sortType == 1014) {
                    ret_val = DeviceUtils.compareLongs(file1.getLastModified(), file2.getLastModified());
                } else if (sortType == 1015) {
                    ret_val = DeviceUtils.compareLongs(file2.getLastModified(), file1.getLastModified());
                } else if (sortType == 1012) {
                    ret_val = DeviceUtils.compareLongs(file1.getSize(), file2.getSize());
                } else if (sortType == 1013) {
                    ret_val = DeviceUtils.compareLongs(file2.getSize(), file1.getSize());
                } else if (sortType == 1011) {
                    ret_val = file2.getName().compareTo(file1.getName());
                } else {
                    ret_val = file1.getName().compareTo(file2.getName());
                }
            }
        } catch (final Exception ignored) {}

        return ret_val;
    }

    /**
     * Compares its two arguments for order.
     *
     * @param file1 The first file to compare.
     * @param file2 The second file to compare.
     *
     * @return A negative integer, zero, or a positive integer if
     * {@code file1} comes before, equal or after {@code file2}.
     */
    @Override
    public int compare(final Object file1, final Object file2) {
        return compareFiles((VideoFile)file1, (VideoFile)file2);
    }

}
