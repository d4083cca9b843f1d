package com.welravia.downloaderlib.services;

import java.util.ArrayList;

import com.welravia.downloaderlib.entity.DownloadTask;

/**
 * One database load: all tasks, the unfinished ones (standard) and the finished ones (special).
 */
public class LoadResult {
 public final ArrayList<DownloadTask> allDownloads;

 public final ArrayList<DownloadTask> standardDownloads;

 public final ArrayList<DownloadTask> specialDownloads;

 public LoadResult(ArrayList<DownloadTask> downloads,
                     ArrayList<DownloadTask> standar,
                     ArrayList<DownloadTask> special) {
    this.allDownloads=downloads;
    this.standardDownloads=standar;
    this.specialDownloads=special;
 }
}
