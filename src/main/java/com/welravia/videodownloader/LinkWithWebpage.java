/*
 * Loads the "raw" URL from the "data_url" config into the inherited web view and shows a progress
 * layout while a page loads. The web view client shows the layout at each page start and hides it
 * at each finish. By returning true it keeps the web view from following links to other URLs.
 * Leaving by back first loads about:blank.
 */
package com.welravia.videodownloader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.parser.ParserUtils;
import com.welravia.videodownloader.parser.RequestConfig;

public class LinkWithWebpage extends JsWebLinkActivity {
    private RequestConfig params;
    private View progressLayout;

    class ProgressWebViewClient extends WebViewClient {
        ProgressWebViewClient() {
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LinkWithWebpage.this.setProgressVisibility(View.GONE);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LinkWithWebpage.this.setProgressVisibility(View.VISIBLE);
        }

        /**
         * Returning true keeps the web view on the loaded page; URLs it tries to open are not
         * loaded.
         */
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }
    }

    /**
     * Visibility is set only when it actually changes.
     */
    private void setProgressVisibility(int visibility) {
        if (this.progressLayout != null && this.progressLayout.getVisibility() != visibility) {
            this.progressLayout.setVisibility(visibility);
        }
    }

    public void onBackPressed() {
        // The blank page replaces the current one, so its content stops before the activity
        // closes.
        this.mWebView.loadUrl("about:blank");
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.progressLayout = findViewById(R.id.main_progress_layout);
        // The layout is shown before the first load, since onPageStarted fires only once loading
        // begins.
        setProgressVisibility(View.VISIBLE);
        this.params = ParserUtils.parseRequest(getIntent().getStringExtra("data_url"));
        loadConfig(this.params);
        this.extras = this.params.getBundle();
        String url = this.params.getValue("raw");
        this.mWebView.setWebViewClient(new ProgressWebViewClient());
        this.mWebView.loadUrl(url);
    }
}
