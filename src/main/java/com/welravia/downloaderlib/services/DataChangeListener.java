/*
 * Callback DownloaderService fires after loading, adding or finishing changes its lists.
 */
package com.welravia.downloaderlib.services;

public interface DataChangeListener {
    void onDataChanged();
}
