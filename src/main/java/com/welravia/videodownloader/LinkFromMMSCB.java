/*
 * Turns a config from the "data_url" extra into a playable URL in one or two requests and starts
 * playback with it. A LinkTokenParser on the "raw" URL yields the base link. A fixed "token" value
 * is appended to it directly; otherwise a token URL is fetched with a Referer, and the
 * TokenResponseParser result is appended. Playback gets the config's bundle and ad settings.
 */
package com.welravia.videodownloader;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.network.CacheableResponse;
import com.welravia.videodownloader.network.RequestHelper;
import com.welravia.videodownloader.parser.LinkTokenParser;
import com.welravia.videodownloader.parser.ParserUtils;
import com.welravia.videodownloader.parser.RequestConfig;
import com.welravia.videodownloader.parser.TokenResponseParser;

import java.util.HashMap;

public class LinkFromMMSCB extends BasePlaybackActivity implements Response.ErrorListener, Response.Listener<CacheableResponse> {
    private RequestConfig params;
    /**
     * Base link from the first response, kept so the token response can be appended to it.
     */
    private String videoUrl;

    private void fetchLink(RequestConfig params) {
        RequestHelper.enqueueWithHeaders(params.getValue("raw"), new LinkTokenParser(params), this, this, params.getHeaders());
    }

    private void playUrl(String url) {
        startPlayback(this, url, this.params.getBundle(), this.params.getAdType(), this.params.getAdPosition(), this.params.getRewardDelay(), this.params.getBanDelay());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showPlaybackError(false);
    }

    @Override
    public void onResponse(CacheableResponse response) {
        if (!this.destroyed) {
            if (response instanceof LinkTokenParser) {
                LinkTokenParser linkParser = (LinkTokenParser) response;
                this.videoUrl = linkParser.link;
                if (this.videoUrl != null) {
                    String token = this.params.getValue("token");
                    // Example: link "L" with "token" set to "T" plays "LT" at once and skips the
                    // second request.
                    if (token != null) {
                        playUrl(this.videoUrl + token);
                        return;
                    }
                    // The parser's own token wins when it is not empty, else "tokenurl" is used;
                    // the Referer is "tokenrefurl" when set, else the parser's rawUrl.
                    String tokenUrl = ParserUtils.firstNonEmpty(linkParser.token, this.params.getValue("tokenurl"));
                    HashMap<String, String> headers = this.params.getHeaders();
                    headers.put("Referer", ParserUtils.firstNonEmpty(this.params.getValue("tokenrefurl"), linkParser.rawUrl));
                    RequestHelper.enqueueWithHeaders(tokenUrl, new TokenResponseParser(this.params), this, this, headers);
                    return;
                }
                // A missing link ends the flow with an error.
                showPlaybackError(false);
            } else if (response instanceof TokenResponseParser) {
                playUrl(this.videoUrl + ((TokenResponseParser) response).result);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        if (!this.startedVideoPlayback) {
            this.params = ParserUtils.parseRequest(getIntent().getStringExtra("data_url"));
            fetchLink(this.params);
        }
    }
}
