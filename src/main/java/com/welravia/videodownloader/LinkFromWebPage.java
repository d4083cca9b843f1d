/*
 * Plays one stream URL from the list that M3u8Parser finds on the "raw" page. A "stretching=" part
 * in the "data_url" extra is cut off before parsing. Its value, with "/" removed, replaces the
 * default "m3u8" format given to the parser. Empty results are retried on a timer while "time"
 * allows, then end in an error; otherwise "playingindex" picks the entry to play.
 */
package com.welravia.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.network.CacheableResponse;
import com.welravia.videodownloader.network.RequestHelper;
import com.welravia.videodownloader.parser.M3u8Parser;
import com.welravia.videodownloader.parser.ParserUtils;
import com.welravia.videodownloader.parser.RequestConfig;

import java.util.ArrayList;

public class LinkFromWebPage extends BasePlaybackActivity implements Response.ErrorListener, Response.Listener<CacheableResponse> {
    private int retryCount;
    private RequestConfig params;
    String format = "m3u8";

    private String stripStretching(String input) {
        // Example: "a=b&stretching=mp4/" sets format to "mp4" and returns "a=b&" for parseRequest;
        // without the marker the input comes back unchanged.
        int stretchingPos = input.indexOf("stretching=");
        if (stretchingPos > -1) {
            String str = input.substring(stretchingPos, input.length()).replaceAll("stretching=", "").replaceAll("/", "");
            if (str != null && !TextUtils.isEmpty(str)) {
                this.format = str;
            }
            input = input.substring(0, stretchingPos);
        }
        return input;
    }

    private void fetchPage() {
        RequestHelper.enqueueWithHeaders(this.params.getValue("raw"), new M3u8Parser(this.format), this, this, this.params.getHeaders());
    }

    private void scheduleRetry() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LinkFromWebPage.this.fetchPage();
            }
        }, ParserUtils.parseLongOr(this.params.getValue("delay"), 3000));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showPlaybackError(false);
    }

    @Override
    public void onResponse(CacheableResponse response) {
        M3u8Parser m3u8Parser = (M3u8Parser) response;
        ArrayList<String> list = m3u8Parser.getUrls();
        int playingIndex;
        if (list == null || list.size() <= 0) {
            // The default "time" of 1 gives no retry; "time"=3 gives two.
            if (this.retryCount > 1) {
                this.retryCount--;
                scheduleRetry();
                return;
            }
            showPlaybackError(m3u8Parser.encoded);
            return;
        }
        playingIndex = ParserUtils.parseIntOr(this.params.getValue("playingindex"), 0);
        // A single entry or a negative index plays the first URL, and an index past the end plays
        // the last. With three URLs, "playingindex" 1 plays the second and 5 plays the third.
        if (list.size() == 1 || playingIndex < 0) {
            playUrl(list.get(0));
        } else if (playingIndex < list.size()) {
            playUrl(list.get(playingIndex));
        } else {
            playUrl(list.get(list.size() - 1));
        }
    }

    /**
     * The destroyed check also covers responses that arrive after delayed retries.
     */
    protected void playUrl(String finalUrl) {
        if (!this.destroyed) {
            startPlayback(this, finalUrl, this.params.getBundle(), this.params.getAdType(), this.params.getAdPosition(), this.params.getRewardDelay(), this.params.getBanDelay());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        if (!this.startedVideoPlayback) {
            // stripStretching has to run before fetchPage, because the parser is built with the
            // format it sets.
            this.params = ParserUtils.parseRequest(stripStretching(getIntent().getStringExtra("data_url")));
            this.retryCount = ParserUtils.parseIntOr(this.params.getValue("time"), 1);
            fetchPage();
        }
    }
}
