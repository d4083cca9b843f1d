/*
 * Finds video files on device storage and groups them into folder playlists. scanStorage walks
 * every existing root from DeviceUtils.getAllStoragePaths breadth-first and keeps the entries
 * ScanFileFilter accepts. It pairs each video with a sibling subtitle file through findSiblingFile
 * and sorts the result with VideoFileSortComparator. groupByFolder then buckets those files by the
 * last segment of their folder path and sorts the buckets with VideoFolderSortComparator. The last
 * scan and the last grouped load are kept in static fields that all callers share, and getFolders
 * returns null until loadGroupedVideos has run.
 */
package com.welravia.videodownloader.helper;

import android.content.Context;
import android.text.TextUtils;

import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.model.VideoPlaylist;
import com.welravia.videodownloader.util.PlayerSettings;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class VideoFinder {

    /**
     * Set only by loadGroupedVideos and returned as-is by getFolders; null until the first grouped
     * load.
     */
    private static ArrayList<VideoPlaylist> lastFolders;

    /**
     * Replaced by every scanVideoFiles call with that call's sorted result.
     */
    private static ArrayList<VideoFile> lastFiles;

    /**
     * Accepts non-hidden directories unless their lowercased full path (not just the name) is in
     * FileHelper.ignoredDirectories, and non-hidden entries whose lowercased extension is a known
     * video extension.
     */
    private static class ScanFileFilter implements FileFilter {
        @Override
        public boolean accept(final File pathname) {
            boolean ret_val = false;

            if (!pathname.isHidden()) {
                if (pathname.isDirectory() && !FileHelper.ignoredDirectories.contains(pathname.getPath().toLowerCase(Locale.ENGLISH))) {
                    ret_val = true;
                } else {
                    final String filename = pathname.getName().toLowerCase(Locale.ENGLISH);
                    // The extension keeps its dot, so "Clip.MP4" is looked up as ".mp4"; a name
                    // with no dot is rejected.
                    final int pos = filename.lastIndexOf(".");

                    if (pos != -1) {
                        ret_val = FileHelper.videoExtensions.contains(filename.substring(pos));
                    }
                }
            }

            return ret_val;
        }
    }

    /**
     * A lone match in the folder is returned even if its name differs. SubtitleFileFilter also passes
     * directories, but a directory is never returned. Otherwise the first file whose name, minus
     * extension, equals the video's ignoring case wins.
     */
    private static File findSiblingFile(final File videoFile, final SubtitleFileFilter vf) {
        // Any exception while listing leaves the result null, so the video is stored with no
        // subtitle path.
        try {
            final File parentDirectory = videoFile.getParentFile();

            if (parentDirectory != null && parentDirectory.isDirectory()) {
                final File[] files = parentDirectory.listFiles(vf);

                if (files != null) {
                    if (files.length == 1 && files[0].isFile()) {
                        return files[0];
                    }

                    for (final File file : files) {
                        final String f = FileHelper.getNameWithoutExtension(file);
                        final String v = FileHelper.getNameWithoutExtension(videoFile);

                        if (file.isFile() && f != null && v != null && f.equalsIgnoreCase(v)) {
                            return file;
                        }
                    }
                }
            }
        } catch (final Exception ignored) {}

        return null;
    }

    /**
     * Colon form: 65000 ms gives "1:05" and 3725000 ms gives "1:02:05".
     */
    public static String formatDuration(final long time) {
        return formatDurationText(time, false);
    }

    /**
     * Works on the absolute value and prefixes "-" for negatives; seconds and minutes wrap at 60
     * while hours do not, so 90000000 ms gives "25:00:00".
     */
    private static String formatDurationText(long time, final boolean showSymbols) {
        final boolean negative = time < 0;
        time = Math.abs(time);
        final int seconds = (int) (time / 1000 % 60);
        final int mins = (int) (time / 60000 % 60);

        final long hoursValue = time / 3600000;
        final int hours = (int) hoursValue;

        final DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);

        decimalFormat.applyPattern("00");

        // The symbol form keeps only the largest units: 3725000 ms gives "1h02min", 65000 ms gives
        // "1min", and 5000 ms gives "5s".
        if (showSymbols) {
            if (hoursValue > 0) {
                return (negative ? "-" : "") + hours + "h" + decimalFormat.format(mins) + "min";
            } else if (mins > 0) {
                return (negative ? "-" : "") + mins + "min";
            } else {
                return (negative ? "-" : "") + seconds + "s";
            }
        } else {
            if (hoursValue > 0) {
                return (negative ? "-" : "") + hours + ":" + decimalFormat.format(mins) + ":" + decimalFormat.format(seconds);
            } else {
                return (negative ? "-" : "") + mins + ":" + decimalFormat.format(seconds);
            }
        }
    }

    /**
     * Returns the text after the last slash, so "/storage/Movies" gives "Movies"; a path with no
     * slash, or whose only slash is at index 0 such as "/Movies", gives "Video Files".
     */
    private static String getFolderName(final String pathname) {
        try {
            final int slashIndex = pathname.lastIndexOf("/");

            if (slashIndex > 0) {
                return pathname.substring(slashIndex + 1, pathname.length());
            }
        } catch (final Exception ignored) {}

        return "Video Files";
    }

    public static ArrayList<VideoPlaylist> getFolders() {
        return lastFolders;
    }

    /**
     * Scans the filesystem for video files and returns an array list of instances of {@link VideoFile}
     * containing the details of the discovered files.
     *
     * @param context A context for accessing Android system services and shared preferences.
     * @param callback An optional callback that can be used to control whether the scan should
     * continue or stop depending on the current state of the scan and what files have been found
     * so far.
     *
     * @return An ArrayList of StreamItems for the discovered files.
     */
    public static ArrayList<VideoFile> scanVideoFiles(final Context context, final ScanContinueCallback callback) {
        // The result is stored before returning, so lastFiles reflects the latest scan, including
        // one stopped early by the callback.
        lastFiles = scanStorage(context, callback);
        return lastFiles;
    }

    /**
     * Groups without touching lastFolders; a null list gives null.
     */
    public static ArrayList<VideoPlaylist> groupVideos(final ArrayList<VideoFile> videoFiles) {
        return videoFiles != null ? groupByFolder(videoFiles) : null;
    }

    /**
     * Builds a probe playlist with no video list and relies on VideoPlaylist.equals for indexOf to
     * find an existing group; when none matches, a new group holding just this video is appended.
     */
    private static void addToGroup(final ArrayList<VideoPlaylist> videoPlaylistArrayList, final String folderName, final VideoFile videoFile) {
        // The group's timestamp is the modification time of the video's folder, or 0 when it can't
        // be read.
        final long lastModified = getLastModified(videoFile.getFolderPath());
        final VideoPlaylist videoPlaylist = new VideoPlaylist(folderName, null, lastModified);
        final int containsIndex = videoPlaylistArrayList.indexOf(videoPlaylist);
        if (containsIndex <= -1) {
            ArrayList<VideoFile> videos = new ArrayList<VideoFile>();
            videos.add(videoFile);
            videoPlaylistArrayList.add(new VideoPlaylist(folderName, videos, lastModified));
        } else {
            VideoPlaylist playlist = videoPlaylistArrayList.get(containsIndex);
            if (playlist != null && playlist.getVideos() != null) {
                playlist.getVideos().add(videoFile);
                playlist.updateCounts();
            } else {
                // When the matched group has no video list, a separate new group is appended and
                // the matched one is left as is.
                ArrayList<VideoFile> videos = new ArrayList<VideoFile>();
                videos.add(videoFile);
                videoPlaylistArrayList.add(new VideoPlaylist(folderName, videos, lastModified));
            }
        }
    }

    /**
     * File.lastModified returns 0 for a missing or unreadable path, the same value used when an
     * exception is thrown.
     */
    private static long getLastModified(String path) {
        long mill = 0;
        try{
            File file = new File(path);
            mill = file.lastModified();
        }catch (Exception ignored){
        }
        return mill;
    }

    /**
     * Unlike groupVideos, this rescans storage and also replaces lastFolders with the new
     * grouping.
     */
    public static ArrayList<VideoPlaylist> loadGroupedVideos(final Context context, final ScanContinueCallback callback) {
        final ArrayList<VideoFile> videoFiles = scanVideoFiles(context, callback);
        ArrayList<VideoPlaylist> folders = null;

        if (videoFiles != null) {
            folders = groupByFolder(videoFiles);
            lastFolders = folders;
        }

        return folders;
    }

    /**
     * Files are visited in the given order, so after a scan each group's videos keep
     * VideoFileSortComparator order; only the list of groups is re-sorted.
     */
    private static ArrayList<VideoPlaylist> groupByFolder(final ArrayList<VideoFile> videoFiles) {
        final ArrayList<VideoPlaylist> folders = new ArrayList<>();

        if (videoFiles != null) {
            for(int i = 0;i<videoFiles.size();i++){
                VideoFile videoFile = videoFiles.get(i);
                final String pathname = videoFile.getFolderPath();
                // Files with no folder path go to a group titled "Video Files", the same title
                // getFolderName falls back to.
                if (TextUtils.isEmpty(pathname)) {
                    addToGroup(folders, "Video Files", videoFile);
                } else {
                    final String folderName = getFolderName(pathname);
                    addToGroup(folders, folderName, videoFile);
                }
            }

            // Sort the folders
            Collections.sort(folders, new VideoFolderSortComparator());
        } else {
            return null;
        }

        return folders;
    }

    private static ArrayList<VideoFile> scanStorage(final Context context, final ScanContinueCallback callback) {
        // Used as a queue: push appends at the end and the loop takes the first element, so
        // directories are visited breadth-first, roots first.
        final Stack<File> dirs = new Stack<File>();
        // Holds canonical paths, so a directory reached through several storage roots or links is
        // listed only once.
        final HashSet<String> visitedDirs = new HashSet<String>();
        final List<File> mContentDirs = new ArrayList<File>();
        for (String path : DeviceUtils.getAllStoragePaths(context)) {
            File f = new File(path);
            // Roots that don't exist are dropped before scanning.
            if (f.exists()) {
                mContentDirs.add(f);
            }
        }
        dirs.addAll(mContentDirs);

        final ScanFileFilter sff = new ScanFileFilter();
        final SubtitleFileFilter subtitleFilter = new SubtitleFileFilter();
        final ArrayList<VideoFile> videoFiles = new ArrayList<VideoFile>();

        while (!dirs.isEmpty()) {
            final File dir = dirs.firstElement();
            dirs.remove(0);
            final String dirName = dir.getAbsolutePath();

            // Skip system directories
            if (dirName.startsWith("/proc/") ||
                    dirName.startsWith("/sys/") ||
                    dirName.startsWith("/dev/")) {
                continue;
            }

            String dirPath;

            try {
                // Falls back to the absolute path when the canonical path can't be resolved.
                dirPath = dir.getCanonicalPath();
            } catch (final IOException ignored) {
                dirPath = dirName;
            }

            if (visitedDirs.contains(dirPath)) {
                continue;
            }

            visitedDirs.add(dirPath);

            final File nomedia = new File(dirPath + "/.nomedia");

            // A directory holding .nomedia is skipped and its subdirectories are never queued from
            // it, unless the include-no-media setting is on.
            if (nomedia.exists() && !PlayerSettings.isIncludeNoMedia()) {
                continue;
            }

            // An Exception or Error while listing or reading this directory abandons the rest of
            // it; the scan moves on to the next queued directory.
            try {
                final File[] files = dir.listFiles(sff);

                if (files != null) {
                    for (final File file : files) {
                        if (file.isFile()) {
                            // Each video lists its parent directory again to look for a matching
                            // subtitle file.
                            final File subtitleFile = findSiblingFile(file, subtitleFilter);

                            // The parent path stored here is the key that sorting and folder
                            // grouping use.
                            videoFiles.add(new VideoFile(file.getName(),
                                    file.getPath(),
                                    file.getParent(),
                                    subtitleFile != null ? subtitleFile.getPath() : null,
                                    file.length(),
                                    file.lastModified()));

                            // Check if we should continue scanning for files.
                            if (callback != null && !callback.shouldContinue(videoFiles)) {
                                // The callback sees the list after every added video; returning
                                // false drops all queued directories and ends the outer loop, but
                                // the files found so far are still sorted and returned.
                                dirs.clear();
                                break;
                            }
                        } else if (file.isDirectory()) {
                            dirs.push(file);
                        }
                    }
                }
            } catch (final Exception | Error ignored) {}
        }

        // Sort the video files
        Collections.sort(videoFiles, new VideoFileSortComparator());

        return videoFiles;
    }

}
