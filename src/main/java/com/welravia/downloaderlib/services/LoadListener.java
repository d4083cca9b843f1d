/*
 * Receives a LoadResult from LoadTask on the main thread; DownloaderService implements it.
 */
package com.welravia.downloaderlib.services;

public interface LoadListener {
    void onLoaded(LoadResult result);
}
