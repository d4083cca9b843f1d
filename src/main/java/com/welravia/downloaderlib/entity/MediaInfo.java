package com.welravia.downloaderlib.entity;

/**
 * One entry of the plugin list. description holds the entry's link (key "u").
 */
public class MediaInfo {
    public final String title;
    public final String author;
    public final String description;
    public final String thumbnail;
    // the row is only an image (key "ia")
    public final boolean hasVideo;
    public final boolean instaItem;
    // message to show instead of opening the entry; null for none
    public final String notifyMessage;
    // the link is shown in the row and opens in the browser (key "surl")
    public final boolean encrypted;
    // the link is a sports list (key "sports_url")
    public final boolean sportsUrl;

    public MediaInfo(String t, String d, String u, String lu, boolean ia, boolean ii, String dmsgText,
                     boolean surl, boolean sportsUrl) {
        this.title = t;
        this.author = d;
        this.description = u;
        this.thumbnail = lu;
        this.hasVideo = ia;
        this.instaItem = ii;
        this.notifyMessage = dmsgText;
        this.encrypted = surl;
        this.sportsUrl = sportsUrl;
    }
}
