/*
 * Accepts the entries a subtitle scan should see: non-hidden directories that are not on the
 * ignored list, and non-hidden files whose last extension is a subtitle one. Names and paths are
 * lower-cased first, so "Movie.EN.SRT" ends in ".srt" and passes. An ignored directory such as
 * "/mnt/secure" falls through to the extension test, and having no dot, it is rejected.
 */
package com.welravia.videodownloader.helper;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Same rules as ScanFileFilter but matches sibling extensions. Non-hidden directories that are not
 * ignored also pass.
 */
public class SubtitleFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        boolean ret_val = false;

        if (!pathname.isHidden()) {
            // The ignored set holds full lower-case paths, so only an exact path match excludes a
            // directory.
            if (pathname.isDirectory() && !FileHelper.ignoredDirectories.contains(pathname.getPath().toLowerCase(Locale.ENGLISH))) {
                ret_val = true;
            } else {
                final String filename = pathname.getName().toLowerCase(Locale.ENGLISH);
                // Only the last dot counts: "clip.srt.bak" gives ".bak" and fails.
                final int pos = filename.lastIndexOf(".");

                // A name with no dot, directory or file, stays rejected.
                if (pos != -1) {
                    ret_val = FileHelper.siblingExtensions.contains(filename.substring(pos));
                }
            }
        }

        return ret_val;
    }
}
