/*
 * Builds a stream URL from pieces found on a page and starts playback. The "raw" page is parsed by
 * PageUrlParser, which is retried on a timer while nothing is extracted. The extracted value
 * becomes pageUrl, and a stream address is taken from the parser result or from "loadbl". An http
 * address is fetched with ChannelListParser, whose channel URL is combined with "prefixip",
 * "appstr", the raw key and pageUrl. Otherwise, or when no channel is found, an entry from the
 * "&"-separated "ip" list is used as the prefix. Every dead end calls showPlaybackError.
 */
package com.welravia.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.model.ChannelListParser;
import com.welravia.videodownloader.model.PageUrlParser;
import com.welravia.videodownloader.network.CacheableResponse;
import com.welravia.videodownloader.network.RequestHelper;
import com.welravia.videodownloader.parser.ParserUtils;
import com.welravia.videodownloader.parser.RequestConfig;

import java.util.Random;

public class LinkFromMMSHE extends BasePlaybackActivity implements Response.ErrorListener, Response.Listener<CacheableResponse> {
    private String pageUrl;
    private RequestConfig params;
    private int retryCount;

    /**
     * Example: rawKey "k/", ref "r" and ip "a&b" give "ak/r" or "bk/r". With an empty ip the URL
     * is just "k/r", and an empty ref is an error.
     */
    private void buildAndLoad(String rawKey, String ref, String ipAvailable) {
        if (ref == null || ref.isEmpty()) {
            showPlaybackError(false);
        } else if (ipAvailable == null || ipAvailable.isEmpty()) {
            playUrl(rawKey + ref);
        } else {
            String[] splitIp = ipAvailable.split("&");
            playUrl(splitIp[randomIndex(splitIp.length)] + rawKey + ref);
        }
    }

    private void fetchRawLink() {
        // Both "pkkey" and "key" fall back to "pk=" when they are empty.
        RequestHelper.enqueueWithHeaders(this.params.getValue("raw"), new PageUrlParser(
                this.params.getValue("remove"),
                ParserUtils.firstNonEmpty(this.params.getValue("pkkey"), "pk="),
                ParserUtils.firstNonEmpty(this.params.getValue("key"), "pk="),
                this.params.getValue("jkip"),
                this.params.getValue("snip")
        ), this, this, this.params.getHeaders());
    }

    /**
     * Each retry posts on a new Handler. The runnable has no destroyed check, but playUrl has one.
     */
    private void scheduleRetry() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LinkFromMMSHE.this.fetchRawLink();
            }
        }, ParserUtils.parseLongOr(this.params.getValue("delay"), 3000));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showPlaybackError(false);
    }

    @Override
    public void onResponse(CacheableResponse response) {
        if (!this.destroyed) {
            String rawKey;
            String pUrl;
            if (response instanceof PageUrlParser) {
                PageUrlParser pageUrlParser = (PageUrlParser) response;
                String extractedUrl = pageUrlParser.getExtractedUrl();
                if (extractedUrl == null || extractedUrl.isEmpty()) {
                    // With the default "time" of 1 there is no retry; the value passed to the
                    // error comes from the parser's found field.
                    if (this.retryCount > 1) {
                        this.retryCount--;
                        scheduleRetry();
                        return;
                    }
                    showPlaybackError(pageUrlParser.found);
                    return;
                }
                String streamUrl = pageUrlParser.getResultUrl();
                String id = this.params.getValue("id");
                if (streamUrl == null) {
                    streamUrl = this.params.getValue("loadbl");
                } else if (id != null) {
                    streamUrl = streamUrl + id;
                }
                this.pageUrl = extractedUrl;
                resolveStream(extractedUrl, streamUrl);
                return;
            }
            ChannelListParser chList = (ChannelListParser) response;
            // Defaults to the empty string, so it adds nothing when "$rtmp-raw=" is unset.
            rawKey = ParserUtils.firstNonEmpty(this.params.getValue("$rtmp-raw="), "");
            pUrl = this.pageUrl;
            if (chList.channelUrl != null) {
                String prefixIp = ParserUtils.firstNonEmpty(this.params.getValue("prefixip"), "rtmp://");
                String appStr = this.params.getValue("appstr");
                String url = prefixIp + chList.channelUrl;
                if (appStr != null) {
                    url = url + appStr;
                }
                playUrl((url + rawKey) + pUrl);
                return;
            }
            String ipAvailable = this.params.getValue("ip");
            // With no channel and a missing or empty "ip" list, no URL can be built.
            if (ipAvailable == null || TextUtils.isEmpty(ipAvailable)) {
                showPlaybackError(false);
            } else {
                buildAndLoad(rawKey, pUrl, ipAvailable);
            }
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

    protected void resolveStream(String pageUrl, String streamUrl) {
        String rawKey;
        String ipAvailable = this.params.getValue("ip");
        // Anything that does not start with "http", null included, skips the channel request and
        // goes to the ip list. Here only a null "ip" is an error; an empty one reaches
        // buildAndLoad, which then plays rawKey plus pageUrl without a prefix.
        if (streamUrl == null || !streamUrl.startsWith("http")) {
            rawKey = ParserUtils.firstNonEmpty(this.params.getValue("$rtmp-raw="), "");
            if (ipAvailable != null) {
                buildAndLoad(rawKey, pageUrl, ipAvailable);
                return;
            } else {
                showPlaybackError(false);
                return;
            }
        }
        RequestHelper.enqueueWithHeaders(streamUrl, new ChannelListParser(), this, this, this.params.getHeaders());
    }

    public int randomIndex(int total) {
        int randomIndex;
        try {
            // nextInt throws for a bound of zero or less, and the fallback total - 2 is then
            // negative too, so those cases return 0.
            randomIndex = new Random().nextInt(total);
        } catch (Exception e) {
            randomIndex = total - 2;
            if (randomIndex < 0) {
                return 0;
            }
        }
        return randomIndex;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        if (!this.startedVideoPlayback) {
            this.params = ParserUtils.splitRequest(getIntent().getStringExtra("data_url"));
            // "time" defaults to 1 here, which means a single try.
            this.retryCount = ParserUtils.parseIntOr(this.params.getValue("time"), 1);
            fetchRawLink();
        }
    }
}
