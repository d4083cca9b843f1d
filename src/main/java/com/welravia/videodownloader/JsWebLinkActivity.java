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

    protected int width, height, bitrate, frameRate;

    /**
     * Copies ad settings into the fields that startPlayback receives as width, height, bitrate and
     * frameRate. The inline comments name what each one holds.
     */
    protected void loadConfig(RequestConfig config) {
        width = config.getAdType();//AD TYPE
        height = config.getAdPosition();//AD POS
        bitrate = config.getRewardDelay();//AD DELAY
        frameRate = config.getBanDelay();//BAN TIME
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_js_web_link);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Page script reaches HtmlBridge as the global object HTMLOUT.
        mWebView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
    }

    public class HtmlBridge {
        @JavascriptInterface
        public void processHTML(String html) {

            // Methods marked JavascriptInterface run on a WebView background thread. For that
            // reason the blank-page load below is posted to the UI thread.
            startPlayback(JsWebLinkActivity.this, html, extras, width, height, bitrate, frameRate);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("about:blank");
                }
            });
        }
    }
}
