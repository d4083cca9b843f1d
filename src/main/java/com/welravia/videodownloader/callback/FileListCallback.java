package com.welravia.videodownloader.callback;

import com.welravia.videodownloader.model.StreamItem2;

import java.util.ArrayList;

/**
 * Receives the loaded stream items together with the caller's hasNewItem flag.
 */
public interface FileListCallback {
    void onFilesLoaded(ArrayList<StreamItem2> streamItem2ArrayList, boolean hasNewItem);
}
