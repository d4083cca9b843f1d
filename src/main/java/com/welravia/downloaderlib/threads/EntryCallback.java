/*
 * Receives each newly built download task before it is first saved.
 */
package com.welravia.downloaderlib.threads;

import com.welravia.downloaderlib.entity.DownloadTask;

public interface EntryCallback {
    public void onEntryCreated(DownloadTask entry);
}
