/*
 * Lists what a host activity supplies to the download list: button clicks, starting a search,
 * registering the fragment and the downloader service.
 */
package com.welravia.downloaderlib;

import android.view.View;

import com.welravia.downloaderlib.fragments.DownloadListFragment;
import com.welravia.downloaderlib.services.DownloaderService;

public interface DownloaderHost {
    void onClick(View view);

    void startSearch(String url);

    void registerListFragment(DownloadListFragment listFragment);

    DownloaderService getDownloaderService();
}
