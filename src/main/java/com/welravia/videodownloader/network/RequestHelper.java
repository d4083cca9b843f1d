/*
 * Builds GET requests that fill a caller-supplied CacheableResponse from XML, adds them to the
 * shared queue from RequestManager, and saves raw response text to disk. The two enqueue methods
 * differ in timeout, Volley caching and headers. XmlRequest calls writeCache after a successful
 * parse of a cacheable response.
 */
package com.welravia.videodownloader.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.welravia.videodownloader.HDVideoPlayerApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class RequestHelper {

    private static int TIMEOUT_MS = 60000;

    /**
     * Resolves a CachedRequest folder under the external cache directory, creating missing parents
     * on first use; the path has no trailing slash, so callers append one.
     */
    private static String getCacheDirectory(Context context) {
        File file = new File(context.getExternalCacheDir().getAbsoluteFile() + "/CachedRequest");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static void enqueue(String url, CacheableResponse response,
                               Response.Listener<CacheableResponse> listener,
                               Response.ErrorListener errorListener) {
        XmlRequest xmlRequest = new XmlRequest(Request.Method.GET, url, response, listener, errorListener);

        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        // Differs from enqueueWithHeaders only in this 60000 timeout and in the setShouldCache(true) call
        // below.
        com.android.volley.DefaultRetryPolicy dp = new com.android.volley.DefaultRetryPolicy(
                TIMEOUT_MS,
                com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        // Lets Volley's disk cache from RequestManager serve repeated GETs for a URL, separate
        // from the file that writeCache writes.
        xmlRequest.setShouldCache(true);
        xmlRequest.setRetryPolicy(dp);
        requestQueue.add(xmlRequest);

    }

    /**
     * Same flow as enqueue, but caller headers are merged in (a null map adds none) and each
     * attempt waits up to 300000 ms, five minutes.
     */
    public static void enqueueWithHeaders(String url, CacheableResponse response,
                                          Response.Listener<CacheableResponse> listener,
                                          Response.ErrorListener errorListener,
                                          HashMap<String, String> headers) {
        XmlRequest xmlRequest = new XmlRequest(Request.Method.GET, url, response, listener, errorListener);
        xmlRequest.addHeaders(headers);

        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();

        com.android.volley.DefaultRetryPolicy dp = new com.android.volley.DefaultRetryPolicy(
                300000,
                com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        xmlRequest.setRetryPolicy(dp);

        requestQueue.add(xmlRequest);
    }


    /**
     * Names the file by the URL's hashCode, so URLs with equal hashes share one file and the
     * latest write wins; a negative hash gives a name starting with a minus sign.
     */
    public static void writeCache(String xmlString, String url) {
        // Any exception is swallowed, so a failed write never turns a parsed response into an
        // error.
        try {
            File cacheFile = new File(getCacheDirectory(
                    HDVideoPlayerApplication.getAppContext()) +
                    "/" + url.hashCode());
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(cacheFile);
            try {
                fos.write(xmlString.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // do Nothing
        }
    }
}
