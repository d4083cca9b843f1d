package com.welravia.downloaderlib.entity;

/**
 * One entry of the plugin list.
 */
public class MediaInfo {
    public final String title;
    public final String summary;
    public final String link;
    public final String thumbnail;
    // the row is only an image (key "ia")
    public final boolean imageOnly;
    public final boolean instaItem;
    // message to show instead of opening the entry; null for none
    public final String notifyMessage;
    // the link is shown in the row and opens in the browser (key "surl")
    public final boolean showLink;
    // the link is a sports list (key "sports_url")
    public final boolean sportsUrl;

    public MediaInfo(String t, String d, String u, String lu, boolean ia, boolean ii, String dmsgText,
                     boolean surl, boolean sportsUrl) {
        this.title = t;
        this.summary = d;
        this.link = u;
        this.thumbnail = lu;
        this.imageOnly = ia;
        this.instaItem = ii;
        this.notifyMessage = dmsgText;
        this.showLink = surl;
        this.sportsUrl = sportsUrl;
    }
}
