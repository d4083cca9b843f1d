package com.welravia.downloaderlib.entity;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The "update" object of the remote config, and the parser of its YouTube downloader object.
 */
public class VersionInfo {
    public final JSONObject update;

    private VersionInfo(JSONObject update) {
        this.update = update;
    }

    public static VersionInfo parseVersion(JSONObject o) {
        return new VersionInfo(o);
    }

    /**
     * The object's keys are the field names of YoutubeDownloaderInfo.
     */
    public static YoutubeDownloaderInfo parseYoutubeInfo(JSONObject o) {
        return new Gson().fromJson(o.toString(), YoutubeDownloaderInfo.class);
    }
}
