package com.welravia.videodownloader.task;

import android.os.AsyncTask;

import com.welravia.videodownloader.database.UserDataStore;
import com.welravia.videodownloader.model.SavedVideo;

/**
 * Deletes the given videos from the favourites. The flag is false at every call and changes
 * nothing.
 */
public class RemoveFavouriteTask extends AsyncTask<SavedVideo, Void, Void> {

    private final UserDataStore store;

    public RemoveFavouriteTask(UserDataStore store, boolean unused) {
        this.store = store;
    }

    @Override
    protected Void doInBackground(SavedVideo... videos) {
        try {
            store.open();
            for (SavedVideo video : videos) {
                store.deleteFavorite(video);
            }
            store.close();
        } catch (Exception e) {
            //Empty
        }
        return null;
    }
}
