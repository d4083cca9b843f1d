/*
 * Holds one lazily created Volley queue for the app, backed by a disk cache and an HTTP stack,
 * plus an image loader built on that queue. getInstance builds it on first call with the
 * application context, and RequestHelper takes the running queue from getRequestQueue.
 */
package com.welravia.videodownloader.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.welravia.videodownloader.HDVideoPlayerApplication;

import java.io.File;

public class RequestManager {

    private static RequestManager instance = null;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        initRequestQueue(context);
    }

    private static RequestQueue createRequestQueue(Context context) {
        File rootCache = context.getExternalCacheDir();
        // Falls back to internal cache storage when external storage is unavailable, so the disk
        // cache still gets a directory.
        if (rootCache == null) {
            rootCache = context.getCacheDir();
        }

        File cacheDir = new File(rootCache, "logos");
        cacheDir.mkdirs();
        RequestQueue queue = new RequestQueue(new com.android.volley.toolbox.DiskBasedCache(cacheDir), new com.android.volley.toolbox.BasicNetwork(new HurlStack()));
        // Starting the queue launches its dispatcher threads; without it, added requests would
        // never run.
        queue.start();

        return queue;
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager(
                    HDVideoPlayerApplication.getAppContext());
        }
        return instance;
    }


    private void initRequestQueue(Context context) {
        // 25 * 1024 * 1024 = 26214400, the size given to the image cache.
        int cacheSize = 25 * 1024 * 1024;// 25mb

        ImageCache imageCache = new ImageCache(cacheSize);
        requestQueue = createRequestQueue(context);

        imageLoader = new ImageLoader(requestQueue, imageCache);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue is not initialized");
        }
    }
}
