/*
 * Resolves a video link through a chain of Volley requests and then hands a script page to the
 * inherited web view. Parameters come from the "data_url" extra. When "jsdowndurl" is set, the
 * text returned for it becomes pageUrl first; in either case the "raw" URL is then requested with
 * a ScriptInjectParser built from the start, end and key values. A non-empty parsed result loads
 * the parser's HTML into mWebView; an empty one retries on a timer, then tries the page text once,
 * then shows the error. Responses are ignored once destroyed is set.
 */
package com.welravia.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.model.TextResponse;
import com.welravia.videodownloader.helper.DeviceUtils;
import com.welravia.videodownloader.network.CacheableResponse;
import com.welravia.videodownloader.network.RequestHelper;
import com.welravia.videodownloader.parser.ParserUtils;
import com.welravia.videodownloader.parser.RequestConfig;
import com.welravia.videodownloader.parser.ScriptInjectParser;

import java.util.ArrayList;

public class LinkFromJSWeb extends JsWebLinkActivity implements Response.ErrorListener, Response.Listener<CacheableResponse> {
    private String pageUrl;
    private RequestConfig params;
    /**
     * Counts the remaining tries; it is set from "time" in onCreate and decremented before each
     * scheduled retry.
     */
    private int retryCount;
    private Handler retryHandler;
    private Runnable retryRunnable;
    /**
     * Makes sure the fallback that reuses the page text runs at most once per activity.
     */
    private boolean pageTextTried;

    private void loadPage(String url) {
        // onResponse takes the TextResponse value as pageUrl and passes it to loadJsLink.
        RequestHelper.enqueue(url, new TextResponse(), this, this);
    }

    private void loadJsLink(String pUrl) {
        // The request always goes to "raw". pUrl only feeds the parser, together with the start,
        // end and key values and "playingindex" (0 by default), and the config's headers go with
        // the request.
        RequestHelper.enqueueWithHeaders(this.params.getValue("raw"), new ScriptInjectParser(
                this.params.getValue("jsfuctionstart"),
                this.params.getValue("jsfuctionend"),
                this.params.getValue("jsrlwebkey"), pUrl,
                ParserUtils.parseIntOr(this.params.getValue("playingindex"), 0)),
                this, this, this.params.getHeaders());
    }

    /**
     * The delay comes from "delay", 3000 ms by default. One handler and runnable are reused, and
     * the runnable checks destroyed when it fires, so a retry after stopping loads nothing.
     */
    private void scheduleRetry() {
        long delay = ParserUtils.parseLongOr(this.params.getValue("delay"), 3000);
        if (this.retryHandler == null) {
            this.retryHandler = new Handler();
        }
        if (this.retryRunnable == null) {
            this.retryRunnable = new Runnable() {
                public void run() {
                    if (!LinkFromJSWeb.this.destroyed) {
                        LinkFromJSWeb.this.loadJsLink(LinkFromJSWeb.this.pageUrl);
                    }
                }
            };
        }
        this.retryHandler.postDelayed(this.retryRunnable, delay);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any request failure ends the flow with an error, without a retry.
        showPlaybackError(false);
    }

    @Override
    public void onResponse(CacheableResponse response) {
        if (!this.destroyed) {
            if (response instanceof ScriptInjectParser) {
                ScriptInjectParser jsParser = (ScriptInjectParser) response;
                ArrayList<String> list = jsParser.getValues();
                // An empty result retries while retryCount > 1: "time"=3 gives two retries, and
                // the default -1 gives none. After that, the link is requested once more with the
                // text of the returned page as the script template, unless that page is HTML or
                // its text was already used; then the error is shown.
                if (list == null || list.isEmpty()) {
                    if (this.retryCount > 1) {
                        this.retryCount--;
                        scheduleRetry();
                        return;
                    }
                    String pUrl = DeviceUtils.isNotErrorPage(jsParser.getHtml()) ? jsParser.getHtml() : null;
                    if (pUrl == null || pUrl.equals(this.pageUrl) || this.pageTextTried) {
                        showPlaybackError(false);
                        return;
                    }
                    this.pageTextTried = true;
                    this.pageUrl = pUrl;
                    loadJsLink(pUrl);
                    return;
                }
                // On success the built HTML is loaded into the inherited web view as UTF-8
                // text/html.
                this.mWebView.loadData(jsParser.getHtml(), "text/html", "UTF-8");
            } else if (response instanceof TextResponse) {
                // The first step's text is kept as pageUrl, so a later page-text fallback that
                // returns the same string is rejected by the equals check above.
                this.pageUrl = ((TextResponse) response).getValue();
                loadJsLink(this.pageUrl);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup and all requests are skipped when the base class has already set
        // startedVideoPlayback.
        if (!this.startedVideoPlayback) {
            View coverView = findViewById(R.id.rl_webview_hider);
            if (coverView != null) {
                // The cover view stays over the web view while loading.
                coverView.setVisibility(View.VISIBLE);
            }
            this.params = ParserUtils.parseRequest(getIntent().getStringExtra("data_url"));
            String pageUrl = this.params.getValue("jsdowndurl");
            this.extras = this.params.getBundle();
            // The default of -1 means no timed retries, since only counts above 1 lead to a retry.
            this.retryCount = ParserUtils.parseIntOr(this.params.getValue("time"), -1);
            loadConfig(this.params);
            // Without "jsdowndurl" the script step starts at once, with no page URL for the
            // parser.
            if (pageUrl == null) {
                loadJsLink(null);
            } else {
                loadPage(pageUrl);
            }
        }
    }
}
