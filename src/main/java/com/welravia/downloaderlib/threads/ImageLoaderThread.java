/*
 * Loads bitmaps for a stack of weakly held image views, most recent request first, and caches each
 * result by URL. A view gets its bitmap only if its URL still matches, ignoring case, when loading
 * ends. Each loop pass spends one unit of retries, so a run ends when the stack is empty or the
 * budget is used up. The thread then removes itself from ImageLoader.
 */
package com.welravia.downloaderlib.threads;

import android.graphics.Bitmap;

import com.welravia.downloaderlib.config.ImageLoader;
import com.welravia.downloaderlib.entity.ImageDownloadbleView;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ImageLoaderThread extends Thread {
    private boolean useCache;
    private int retries;
    private Stack<WeakReference<ImageDownloadbleView>> pendingViews = new Stack<>();

    public ImageLoaderThread(ImageDownloadbleView imageView, boolean cache) {

        if (imageView != null)
            pendingViews.add(new WeakReference<>(imageView));
        retries = 15;
        useCache = cache;
    }

    public void enqueue(ImageDownloadbleView imageView, boolean cache) {

        useCache = cache;
        try {

            if (pendingViews != null) {
                // With more than 15 pending, e.g. 16, all of them are dropped, so the new request
                // is the only one left.
                if (pendingViews.size() > 15) {
                    pendingViews.clear();
                }
                pendingViews.add(new WeakReference<>(imageView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adding a request raises a budget below 5 by one, e.g. from 3 to 4.
        if (retries < 5) {

            retries++;
        }
    }

    @Override
    public void run() {
        while (pendingViews != null && !pendingViews.isEmpty() && retries > 0) {
            try {

                WeakReference<ImageDownloadbleView> reference = pendingViews.pop();
                ImageDownloadbleView imageView = reference.get();
                if (imageView != null) {

                    String url = imageView.getUrl();

                    if (url != null) {

                        Bitmap pic = ImageLoader.loadImage(url, useCache);
                        // The URL is read again because the view may have been rebound while the
                        // image loaded.
                        String currentUrl = imageView.getUrl();
                        if (imageView != null) {
                            if ((currentUrl != null && url.equalsIgnoreCase(currentUrl))) {
                                imageView.setBitmapImage(pic);
                            }

                            ImageLoader.cacheBitmap(url, pic);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            retries--;
        }

        ImageLoader.clearLoader(this);
    }

}
