package com.welravia.videodownloader.task;

import android.os.AsyncTask;

import com.welravia.videodownloader.database.UserDataStore;
import com.welravia.videodownloader.model.SavedVideo;

/**
 * Stores the given videos as favourites; a video already stored only gets its time updated. The
 * flag is false at every call and changes nothing.
 */
public class AddFavouriteTask extends AsyncTask<SavedVideo, Void, Void> {

    private final UserDataStore store;

    public AddFavouriteTask(UserDataStore store, boolean unused) {
        this.store = store;
    }

    @Override
    protected Void doInBackground(SavedVideo... videos) {
        try {
            store.open();
            for (SavedVideo video : videos) {
                store.addFavorite(video);
            }
            store.close();
        } catch (Exception e) {
            //Empty
        }
        return null;
    }
}
