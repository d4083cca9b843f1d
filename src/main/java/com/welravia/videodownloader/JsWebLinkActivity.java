/*
 * Loads a page in a JavaScript-enabled WebView that exposes HtmlBridge to scripts as "HTMLOUT". A
 * script calling processHTML hands its string to startPlayback as the player URL together with the
 * ad settings. Subclasses set extras and call loadConfig before that happens.
 */
package com.welravia.videodownloader;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.parser.RequestConfig;

public class JsWebLinkActivity extends BasePlaybackActivity {

    protected WebView mWebView;
    protected Bundle extras;

    protected int adType, adPosition, rewardDelay, bannerDelay;

    /**
     * Copies the ad settings that startPlayback passes on to the player.
     */
    protected void loadConfig(RequestConfig config) {
        adType = config.getAdType();
        adPosition = config.getAdPosition();
        rewardDelay = config.getRewardDelay();
        bannerDelay = config.getBanDelay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_js_web_link);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
    }

    /**
     * WebView calls JavascriptInterface methods off the main thread, so the page reset to
     * about:blank is posted with runOnUiThread.
     */
    public class HtmlBridge {
        @JavascriptInterface
        public void processHTML(String html) {

            startPlayback(JsWebLinkActivity.this, html, extras, adType, adPosition, rewardDelay, bannerDelay);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("about:blank");
                }
            });
        }
    }
}
