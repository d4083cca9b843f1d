package com.welravia.videodownloader.helper;

import com.welravia.videodownloader.model.VideoFile;

import java.util.ArrayList;

/**
 * Callback interface for file scanning operations that allows controlling whether
 * the scanning should continue or stop depending on the current state of the scan
 * and what files have been found so far.
 *
 * Used by {@link VideoFinder#scanVideoFiles(android.content.Context, ScanContinueCallback)
 * VideoFinder.scanVideoFiles}.
 */
public interface ScanContinueCallback {

    /**
     * Checks if the scan should continue.
     *
     * @param files Files found so far during the current scan.
     *
     * @return {@code true} if the scan should continue, {@code false} otherwise.
     */
    boolean shouldContinue(ArrayList<VideoFile> files);

}
