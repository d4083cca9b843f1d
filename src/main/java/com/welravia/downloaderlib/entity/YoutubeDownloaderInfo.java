package com.welravia.downloaderlib.entity;

/**
 * The external YouTube downloader app of the remote config: launched by package and class with
 * the page url in extraKey when installed, otherwise its apk at downloadUrl is offered with message.
 */
public class YoutubeDownloaderInfo {
    public String downloadUrl;
    public String packageName;
    public String className;
    public String extraKey;
    public String message;
}
