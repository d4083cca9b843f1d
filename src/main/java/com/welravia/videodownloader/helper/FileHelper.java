package com.welravia.videodownloader.helper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The file rules of the video scan. Extensions are lower case with their dot, and ignored
 * directories are lower-case full paths.
 */
public class FileHelper {

    public static final Set<String> videoExtensions = new HashSet<String>(Arrays.asList(
            ".mp4", ".m4v", ".3gp", ".3g2", ".mkv", ".webm", ".avi", ".flv", ".mov", ".wmv",
            ".mpg", ".mpeg", ".ts", ".rm", ".rmvb"));

    /**
     * Subtitle files that may sit beside a video.
     */
    public static final Set<String> siblingExtensions = new HashSet<String>(Arrays.asList(
            ".srt", ".ass", ".ssa", ".vtt", ".sub"));

    /**
     * System folders under /mnt that hold no user videos.
     */
    public static final Set<String> ignoredDirectories = new HashSet<String>(Arrays.asList(
            "/mnt/secure", "/mnt/shell", "/mnt/asec", "/mnt/obb"));

    /**
     * "clip.final.mp4" gives "clip.final"; a name with no dot is returned whole.
     */
    public static String getNameWithoutExtension(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int pos = name.lastIndexOf('.');
        return pos > 0 ? name.substring(0, pos) : name;
    }
}
