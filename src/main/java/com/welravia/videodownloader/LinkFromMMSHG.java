/*
 * Reads a channel address from the "loadbl" URL and plays it as prefix + channel + optional
 * "appstr" + raw key. The config comes from the "data_url" extra through splitRequest. A "loadbl"
 * value that is missing or not http, a failed request, or a response without a channel shows the
 * playback error instead. playUrl skips playback once destroyed is set.
 */
package com.welravia.videodownloader;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.model.ChannelListParser;
import com.welravia.videodownloader.network.CacheableResponse;
import com.welravia.videodownloader.network.RequestHelper;
import com.welravia.videodownloader.parser.ParserUtils;
import com.welravia.videodownloader.parser.RequestConfig;

public class LinkFromMMSHG extends BasePlaybackActivity implements Response.ErrorListener, Response.Listener<CacheableResponse> {
    private RequestConfig params;
    private int retryCount;

    @Override
    public void onErrorResponse(VolleyError error) {
        showPlaybackError(false);
    }

    @Override
    public void onResponse(CacheableResponse response) {
        // This activity sends only ChannelListParser requests, so the cast holds for every
        // response it receives.
        ChannelListParser chList = (ChannelListParser) response;
        String rawKey = ParserUtils.firstNonEmpty(this.params.getValue("$rtmp-raw="), "");
        if (chList.channelUrl != null) {
            String prefixIp = ParserUtils.firstNonEmpty(this.params.getValue("prefixip"), "rtmp://");
            String appStr = this.params.getValue("appstr");
            String url = prefixIp + chList.channelUrl;
            if (appStr != null) {
                url = url + appStr;
            }
            playUrl(url + rawKey);
            return;
        }
        showPlaybackError(false);
    }

    protected void playUrl(String finalUrl) {
        if (!this.destroyed) {
            startPlayback(this, finalUrl, this.params.getBundle(), this.params.getAdType(), this.params.getAdPosition(), this.params.getRewardDelay(), this.params.getBanDelay());
        }
    }

    protected void fetchLoadBlockUrl() {
        String loadblUrl = this.params.getValue("loadbl");
        // A null value fails the http test as well, so a missing "loadbl" goes straight to the
        // error.
        if (loadblUrl == null || !loadblUrl.startsWith("http")) {
            showPlaybackError(false);
        } else {
            RequestHelper.enqueueWithHeaders(loadblUrl, new ChannelListParser(), this, this, this.params.getHeaders());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        if (!this.startedVideoPlayback) {
            this.params = ParserUtils.splitRequest(getIntent().getStringExtra("data_url"));
            this.retryCount = ParserUtils.parseIntOr(this.params.getValue("time"), 1);
            fetchLoadBlockUrl();
        }
    }
}
