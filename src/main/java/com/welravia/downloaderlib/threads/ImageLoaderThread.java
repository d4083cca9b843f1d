package com.welravia.downloaderlib.threads;

import android.graphics.Bitmap;

import com.welravia.downloaderlib.config.ImageLoader;
import com.welravia.downloaderlib.entity.ImageDownloadbleView;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Loads bitmaps for queued views, newest request first, holding views weakly so discarded views
 * can be collected.
 */
public class ImageLoaderThread extends Thread {
    private boolean useCache;
    private int retries;
    private Stack<WeakReference<ImageDownloadbleView>> pendingViews = new Stack<>();

    public ImageLoaderThread(ImageDownloadbleView adImageView, boolean cache) {

        if (adImageView != null)
            pendingViews.add(new WeakReference<>(adImageView));
        // retries limits how many queued views one run will pop; each pop spends one.
        retries = 15;
        useCache = cache;
    }

    public void enqueue(ImageDownloadbleView adImageView, boolean cache) {

        useCache = cache;
        try {

            if (pendingViews != null) {
                // Above 15 pending views, all older requests are dropped before adding the new
                // one.
                if (pendingViews.size() > 15) {
                    pendingViews.clear();
                }
                pendingViews.add(new WeakReference<>(adImageView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new request restores at most one retry, and only while fewer than 5 remain.
        if (retries < 5) {

            retries++;
        }
    }

    @Override
    public void run() {
        while (pendingViews != null && !pendingViews.isEmpty() && retries > 0) {
            try {

                WeakReference<ImageDownloadbleView> reference = pendingViews.pop();
                ImageDownloadbleView adImageView = reference.get();
                if (adImageView != null) {

                    String url = adImageView.getUrl();

                    if (url != null) {

                        Bitmap pic = ImageLoader.loadImage(url, useCache);
                        // The URL is read again after loading; the bitmap is set only if the view
                        // still shows the same URL, since a recycled view may have moved on. It is
                        // cached either way.
                        String adUrl = adImageView.getUrl();
                        if (adImageView != null) {
                            if ((adUrl != null && url.equalsIgnoreCase(adUrl))) {
                                adImageView.setBitmapImage(pic);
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
