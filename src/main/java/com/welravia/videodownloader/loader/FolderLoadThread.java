package com.welravia.videodownloader.loader;

import com.welravia.videodownloader.HDVideoPlayerApplication;
import com.welravia.videodownloader.callback.FolderListCallback;
import com.welravia.videodownloader.helper.VideoFinder;
import com.welravia.videodownloader.model.VideoPlaylist;

import java.util.ArrayList;

/**
 * Scans storage for video folders in the background and hands them to the callback with the flag
 * false, which tells it that loading is over. A failed scan is handed on as null.
 */
public class FolderLoadThread extends Thread {

    private final FolderListCallback callback;

    /**
     * foundFolders says a cached list is already shown; the scan runs the same either way.
     */
    public FolderLoadThread(FolderListCallback callback, boolean foundFolders) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<VideoPlaylist> folders = null;
        try {
            folders = VideoFinder.loadGroupedVideos(HDVideoPlayerApplication.getAppContext(), null);
        } catch (Exception e) {
            folders = null;
        }
        if (callback != null) {
            callback.onFoldersLoaded(folders, false);
        }
    }
}
