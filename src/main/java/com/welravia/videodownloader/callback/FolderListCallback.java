/*
 * Callback that receives a loaded list of VideoPlaylist folders together with a boolean flag.
 */
package com.welravia.videodownloader.callback;

import com.welravia.videodownloader.model.VideoPlaylist;

import java.util.ArrayList;

public interface FolderListCallback {
    void onFoldersLoaded(ArrayList<VideoPlaylist> videoPlaylistArrayList, boolean hasNewItem);
}
