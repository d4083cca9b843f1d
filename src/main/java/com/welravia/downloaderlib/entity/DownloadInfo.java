package com.welravia.downloaderlib.entity;

import com.welravia.downloaderlib.config.RemoteConfig;

import java.util.ArrayList;

/**
 * The parsed remote config; the comment on a field names its key where the name does not.
 */
public class DownloadInfo {
    // dplayers: apps that open a downloaded file
    public final ArrayList<String> filePlayers;
    // pplayers
    public final ArrayList<String> players;
    // specialsearchkey
    public final ArrayList<String> specialSearchKeys;
    public final VersionInfo versionInfo;
    // youtube.
    public final YoutubeDownloaderInfo youtubeInfo;
    // pltitle and pldesc: the install dialog of a player app
    public final String playerDialogTitle;
    public final String playerDialogMessage;
    // mbase: store url the package name is appended to
    public final String storeBaseUrl;
    // sbase
    public final String baseUrl;
    // downloaders: apps that open a link to download it
    public final ArrayList<String> downloaderPackages;
    // dfsearch: the search url prefix
    public final String searchUrlPrefix;
    // strtoattach: keyword appended to searches
    public final String searchKeyword;
    // hideintersial
    public final int hideInterstitial;

    private static volatile boolean syncing;

    public DownloadInfo(ArrayList<String> dplayers, ArrayList<String> pplayers, ArrayList<String> specialSearchKeys,
                        VersionInfo update, YoutubeDownloaderInfo youtube, String pltitle, String pldesc, String mbase,
                        String sbase, ArrayList<String> downloaders, String dfsearch, String strtoattach,
                        int hideinterstitial) {
        this.filePlayers = dplayers;
        this.players = pplayers;
        this.specialSearchKeys = specialSearchKeys;
        this.versionInfo = update;
        this.youtubeInfo = youtube;
        this.playerDialogTitle = pltitle;
        this.playerDialogMessage = pldesc;
        this.storeBaseUrl = mbase;
        this.baseUrl = sbase;
        this.downloaderPackages = downloaders;
        this.searchUrlPrefix = dfsearch;
        this.searchKeyword = strtoattach;
        this.hideInterstitial = hideinterstitial;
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
