package com.welravia.downloaderlib.services;

import com.welravia.downloaderlib.entity.DownloadTask;

/**
 * Download events DownloaderService reacts to, each carrying the affected task.
 */
public interface DownloadListener2 {
 void onDownloadComplete(DownloadTask task);
 void onDownloadRemoved(DownloadTask task);
 void onDownloadProgress(DownloadTask task);
}
