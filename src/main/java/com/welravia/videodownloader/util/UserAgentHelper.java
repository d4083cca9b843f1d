/*
 * Picks the User-Agent string for requests. It can come from a header in a Bundle, a value passed
 * by the caller, the device WebView's agent kept in a static cache, or a fixed desktop Firefox
 * template. A value that DownloadUtils parses as a number is substituted into the template in
 * place of 53. In resolveUserAgent the value "0" selects the WebView agent instead.
 */
package com.welravia.videodownloader.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.videodownloader.HDVideoPlayerApplication;

public class UserAgentHelper {
    private static String cachedUserAgent;

    public static String getUserAgentFromBundle(Bundle bundle) {
        // Keys match "User-Agent" case-insensitively, and the first match in keySet order that is
        // not "0" wins.
        for (String key : bundle.keySet()) {
            if (key.equalsIgnoreCase("User-Agent")) {
                String userAgent = bundle.getString(key);
                // A value of "0" is skipped and the search goes on
                if (userAgent == null || userAgent.isEmpty() || !userAgent.equalsIgnoreCase("0")) {
                    return normalizeUserAgent(userAgent);
                }
            }
        }
        return null;
    }

    public static String normalizeUserAgent(String userAgent) {
        if (userAgent != null && !userAgent.isEmpty()) {
            // Example: "60" parses as a number, so both occurrences of 53 are replaced, giving
            // rv:60.0 and Firefox/60.0. A value that gives -1, such as any non-numeric string, is
            // returned unchanged.
            return DownloadUtils.parseIntOrDefault(userAgent, -1) != -1 ? "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0".replaceAll("53", userAgent) : userAgent;
        }
        return "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0";
    }

    public static String getUserAgent(Context context) {
        try {
            if (cachedUserAgent != null) {
                return cachedUserAgent;
            }
            // Only a successful WebView lookup is cached. After a failure each call tries again,
            // then falls back to a string built from the OS release.
            String userAgent = new WebView(context).getSettings().getUserAgentString();
            cachedUserAgent = userAgent;
            return userAgent;
        } catch (Exception | Error th) {
            return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + "wv" + ") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/52.0.2743.98 Mobile Safari/537.36";
        }
    }

    public static String resolveUserAgent(String userAgent) {
        if (userAgent == null || TextUtils.isEmpty(userAgent)) {
            return "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0";
        }
        // "0" selects the device WebView agent, which getUserAgent caches after its first success.
        if (userAgent.equalsIgnoreCase("0")) {
            return getUserAgent(HDVideoPlayerApplication.getAppContext());
        }
        return normalizeUserAgent(userAgent);
    }
}
