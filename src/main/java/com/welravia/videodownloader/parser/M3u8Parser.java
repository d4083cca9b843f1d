/*
 * Collects up to five URL-like strings from a page, each taken from the quoted value that encloses
 * an occurrence of the keyword. Each parse call replaces the list that getUrls returns. When the
 * keyword is absent, parse sets missingKeyword and stores in encoded whether DeviceUtils reports
 * the page as not an error page. baseUrl is only held for callers through its setter and getter.
 */
package com.welravia.videodownloader.parser;

import com.welravia.videodownloader.network.CacheableResponse;
import com.welravia.videodownloader.helper.DeviceUtils;

import java.util.ArrayList;

public class M3u8Parser implements CacheableResponse {

    public boolean encoded;
    public boolean missingKeyword;
    private String keyword = "m3u8";
    private String baseUrl;
    private ArrayList<String> urls;

    public M3u8Parser(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    @Override
    public boolean parse(String result) {
        int start = result.indexOf(keyword);
        if (start == -1) {
            missingKeyword = true;
            encoded = DeviceUtils.isNotErrorPage(result);
        }
        urls = new ArrayList<>();
        int limit = 0;
        while (start > -1 && limit < 5) {
            int nextQuote = result.indexOf("\"", start);
            String url = nextQuote > -1 ? result.substring(result.lastIndexOf("\"", nextQuote - 1) + 1, nextQuote).trim() : "";
            if (url.startsWith("http")||url.startsWith("rtmp")||url.startsWith("rtsp")) {
                urls.add(url);
            } else {
                // fall back to the single-quoted value around the keyword, if there is one
                int nextSingleQuote = result.indexOf("'", start);
                if (nextSingleQuote > -1) {
                    // Only the double-quoted candidate is checked for an http, rtmp or rtsp
                    // prefix; this single-quoted value is added without that check.
                    urls.add(result.substring(result.lastIndexOf("'", nextSingleQuote - 1) + 1, nextSingleQuote).trim());
                }
            }
            // with no double quote left, the search goes on after the keyword
            result = result.substring(nextQuote > -1 ? nextQuote + 1 : start + keyword.length());
            start = result.indexOf(keyword);
            limit++;
        }
        return false;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
