/*
 * Callback that receives a loaded list of SavedVideo objects, with no extra flag.
 */
package com.welravia.videodownloader.callback;

import com.welravia.videodownloader.model.SavedVideo;

import java.util.ArrayList;

public interface MediaListCallback {
    void onVideosLoaded(ArrayList<SavedVideo> savedVideoArrayList);
}
