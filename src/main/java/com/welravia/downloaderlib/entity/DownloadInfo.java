package com.welravia.downloaderlib.entity;

import com.welravia.downloaderlib.config.RemoteConfig;

import java.util.ArrayList;

/**
 * The parsed remote config. The field names are those RemoteConfig reads; each constructor
 * argument says what the field holds.
 */
public class DownloadInfo {
    // dplayers: apps that open a downloaded file
    public final ArrayList<String> mirrorUrls;
    // pplayers
    public final ArrayList<String> players;
    // specialsearchkey
    public final ArrayList<String> headers;
    public final VersionInfo versionInfo;
    // youtube.
    public final YoutubeDownloaderInfo remoteConfig;
    // pltitle and pldesc: the install dialog of a player app
    public final String url;
    public final String savePath;
    // mbase: store url the package name is appended to
    public final String fileName;
    // sbase
    public final String userAgent;
    // downloaders: apps that open a link to download it
    public final ArrayList<String> cookies;
    // dfsearch: the search url prefix
    public final String referer;
    // strtoattach: keyword appended to searches
    public final String title;
    // hideintersial
    public final int priority;

    private static volatile boolean syncing;

    public DownloadInfo(ArrayList<String> dplayers, ArrayList<String> pplayers, ArrayList<String> specialSearchKeys,
                        VersionInfo update, YoutubeDownloaderInfo youtube, String pltitle, String pldesc, String mbase,
                        String sbase, ArrayList<String> downloaders, String dfsearch, String strtoattach,
                        int hideinterstitial) {
        this.mirrorUrls = dplayers;
        this.players = pplayers;
        this.headers = specialSearchKeys;
        this.versionInfo = update;
        this.remoteConfig = youtube;
        this.url = pltitle;
        this.savePath = pldesc;
        this.fileName = mbase;
        this.userAgent = sbase;
        this.cookies = downloaders;
        this.referer = dfsearch;
        this.title = strtoattach;
        this.priority = hideinterstitial;
    }

    /**
     * Fetches the remote config on a background thread when the cached one is over an hour old;
     * one fetch at a time.
     */
    public static void startSyncIfNeeded() {
        if (syncing || !RemoteConfig.isConfigExpired()) {
            return;
        }
        syncing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteConfig.downloadConfig();
                } finally {
                    syncing = false;
                }
            }
        }).start();
    }
}
