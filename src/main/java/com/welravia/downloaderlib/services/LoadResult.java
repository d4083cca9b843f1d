/*
 * Carries the three lists one load produces: LoadTask builds it and DownloaderService.onLoaded
 * reads it, and any field may be null.
 */
package com.welravia.downloaderlib.services;

import java.util.ArrayList;

import com.welravia.downloaderlib.entity.DownloadTask;

/**
 * One database load: all tasks, the unfinished ones and the finished ones.
 */
public class LoadResult {
 public final ArrayList<DownloadTask> allDownloads;

 /**
  * Tasks whose isFinished was false when loaded; onLoaded starts, queues or parks them.
  */
 public final ArrayList<DownloadTask> unfinishedDownloads;

 public final ArrayList<DownloadTask> finishedDownloads;

 /**
  * Stores the references as given, so all three lists share the same task objects.
  */
 public LoadResult(ArrayList<DownloadTask> downloads,
                     ArrayList<DownloadTask> unfinished,
                     ArrayList<DownloadTask> finished) {
    this.allDownloads=downloads;
    this.unfinishedDownloads=unfinished;
    this.finishedDownloads=finished;
 }
}
