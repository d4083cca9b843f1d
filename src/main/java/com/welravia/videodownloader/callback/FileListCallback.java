/*
 * Callback that receives a loaded list of VideoFile objects plus a boolean flag.
 */
package com.welravia.videodownloader.callback;

import com.welravia.videodownloader.model.VideoFile;

import java.util.ArrayList;

public interface FileListCallback {
    void onFilesLoaded(ArrayList<VideoFile> videoFiles, boolean hasNewItem);
}
