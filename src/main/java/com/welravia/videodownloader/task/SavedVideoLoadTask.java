package com.welravia.videodownloader.task;

import android.os.AsyncTask;

import com.welravia.videodownloader.callback.MediaListCallback;
import com.welravia.videodownloader.database.UserDataStore;
import com.welravia.videodownloader.model.SavedVideo;

import java.util.ArrayList;

/**
 * Reads the favourites from the store in the background and always hands the result, null on any
 * failure, to the callback on the main thread.
 */
public class SavedVideoLoadTask extends AsyncTask<Void, Void, ArrayList<SavedVideo>> {

    private final MediaListCallback callback;
    private final UserDataStore store;

    public SavedVideoLoadTask(MediaListCallback callback, UserDataStore store) {
        this.callback = callback;
        this.store = store;
    }

    @Override
    protected ArrayList<SavedVideo> doInBackground(Void... params) {
        ArrayList<SavedVideo> favorites = null;
        try {
            store.open();
            favorites = store.getFavorites();
            store.close();
        } catch (Exception e) {
            favorites = null;
        }
        return favorites;
    }

    @Override
    protected void onPostExecute(ArrayList<SavedVideo> favorites) {
        if (callback != null) {
            callback.onVideosLoaded(favorites);
        }
    }
}
