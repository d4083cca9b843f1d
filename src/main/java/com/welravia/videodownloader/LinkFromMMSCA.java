/*
 * Follows a chain of pages with M3u8Parser before handing a script page to the web view. The
 * "searchtermforurl" value is split on "&" into terms, and each M3u8Parser request gets the
 * current term. The first URL found is fetched next, with the previous base URL as Referer, until
 * every term has been used. The last URL is then requested with a ScriptInjectParser, and its HTML
 * is loaded into mWebView. A result flagged missingKeyword is retried after "delay" while retries
 * remain, or else ends in an error.
 */
package com.welravia.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.network.CacheableResponse;
import com.welravia.videodownloader.network.RequestHelper;
import com.welravia.videodownloader.parser.M3u8Parser;
import com.welravia.videodownloader.parser.ParserUtils;
import com.welravia.videodownloader.parser.RequestConfig;
import com.welravia.videodownloader.parser.ScriptInjectParser;

import java.util.HashMap;

public class LinkFromMMSCA extends JsWebLinkActivity implements Response.ErrorListener, Response.Listener<CacheableResponse> {
    private RequestConfig params;
    private String[] searchTerms;
    /**
     * Index of the term used by the request in flight; onResponse advances it before it picks the
     * next step.
     */
    private int termIndex;
    private int retryCount;
    private Handler handler;
    /**
     * rawUrl, headers and referer hold the last fetchPage arguments, so a retry repeats exactly
     * the same request.
     */
    private String rawUrl;
    private HashMap<String, String> headers;
    private String referer;

    private void scheduleRetry(long delay) {
        // destroyed is checked only when a retry is scheduled, not when the runnable fires.
        if (!this.destroyed) {
            if (this.handler == null) {
                this.handler = new Handler();
            }
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    LinkFromMMSCA.this.fetchPage(LinkFromMMSCA.this.rawUrl, LinkFromMMSCA.this.headers, LinkFromMMSCA.this.referer);
                }
            }, delay);
        }
    }

    private void fetchPage(String url, HashMap<String, String> headers, String referer) {
        this.rawUrl = url;
        this.headers = headers;
        this.referer = referer;
        M3u8Parser m3u8Parser = new M3u8Parser(referer);
        m3u8Parser.setBaseUrl(url);
        RequestHelper.enqueueWithHeaders(url, m3u8Parser, this, this, headers);
    }

    public HashMap<String, String> buildHeaders(String pageUrl) {
        // A new map copies the config headers and then sets Referer, so the map that getHeaders
        // returned is not changed here.
        HashMap<String, String> headers = new HashMap();
        headers.putAll(this.params.getHeaders());
        headers.put("Referer", pageUrl);
        return headers;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showPlaybackError(false);
    }

    @Override
    public void onResponse(CacheableResponse response) {
        if (!this.destroyed) {
            if (response instanceof M3u8Parser) {
                M3u8Parser m3u8Parser = (M3u8Parser) response;
                if (m3u8Parser.missingKeyword) {
                    long delay = ParserUtils.parseLongOr(this.params.getValue("delay"), 3000);
                    // When "time" is missing, retryCount is 1 and there is no retry; "time"=3
                    // gives two retries spaced by the delay.
                    if (this.retryCount > 1) {
                        this.retryCount--;
                        scheduleRetry(delay);
                        return;
                    }
                    showPlaybackError(m3u8Parser.encoded);
                    return;
                }
                // Example with terms "a&b": the first response moves termIndex to 1 and fetches
                // the found URL with term "b"; the second moves it to 2, past the end, so the
                // script step follows.
                this.termIndex++;
                if (this.termIndex < this.searchTerms.length) {
                    // Only the first URL found is followed.
                    fetchPage(m3u8Parser.getUrls().get(0), buildHeaders(m3u8Parser.getBaseUrl()), this.searchTerms[this.termIndex]);
                    return;
                }
                RequestHelper.enqueueWithHeaders(m3u8Parser.getUrls().get(0), new ScriptInjectParser(
                        this.params.getValue("jsfuctionstart"),
                        this.params.getValue("jsfuctionend"),
                        this.params.getValue("jsrlwebkey"),
                        null, ParserUtils.parseIntOr(this.params.getValue("playingindex"), 0)),
                        this, this, buildHeaders(m3u8Parser.getBaseUrl()));
                return;
            }
            // Any other response here is the ScriptInjectParser result, loaded as UTF-8 HTML.
            this.mWebView.loadData(((ScriptInjectParser) response).getHtml(), "text/html", "UTF-8");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.startedVideoPlayback) {
            View coverView = findViewById(R.id.rl_webview_hider);
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
            this.params = ParserUtils.parseRequest(getIntent().getStringExtra("data_url"));
            loadConfig(this.params);
            this.retryCount = ParserUtils.parseIntOr(this.params.getValue("time"), 1);
            this.extras = this.params.getBundle();
            String pageUrl = this.params.getValue("raw");
            // split returns at least one element, so the first request has a term even when the
            // value contains no "&".
            this.searchTerms = this.params.getValue("searchtermforurl").split("&");
            this.termIndex = 0;
            fetchPage(pageUrl, this.params.getHeaders(), this.searchTerms[this.termIndex]);
        }
    }
}
