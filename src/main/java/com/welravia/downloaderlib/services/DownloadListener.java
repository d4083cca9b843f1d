/*
 * Progress, finish and stop callbacks for a DownloadTask; DownloaderService implements them to
 * drive notifications and its queue.
 */
package com.welravia.downloaderlib.services;

import com.welravia.downloaderlib.entity.DownloadTask;

public interface DownloadListener {
 void onProgressChanged(DownloadTask task);
 void onDownloadFinished(DownloadTask task);
 void onDownloadStopped(DownloadTask task);
}
