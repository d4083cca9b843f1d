/*
 * Builds video thumbnails for a stack of image views, most recent first, handling at most six per
 * run. Each URL's hash names a JPEG under VideoThumbImages; on a miss, a mini thumbnail is made
 * from the video at that URL and saved there. A view gets the bitmap only if its URL is unchanged,
 * and every result goes into ImageCache. cancelLoading is called when the loop ends.
 */
package com.welravia.downloaderlib.threads;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.ImageCache;
import com.welravia.downloaderlib.config.ImageLoader;
import com.welravia.downloaderlib.entity.ImageDownloadbleView;

import java.util.Stack;

public class ThumbnailThread extends Thread {
    private boolean cancelled;
    private Stack<ImageDownloadbleView> pendingViews;
    private int remaining = 6;

    public ThumbnailThread(ImageDownloadbleView imageView) {

        pendingViews = new Stack<>();
        if (imageView != null) {
            pendingViews.push(imageView);
        }
    }

    public void enqueue(ImageDownloadbleView imageView) {
        // More than 10 pending clears the stack, and a view that is already queued is not pushed
        // again.
        if (pendingViews.size() > 10) {
            pendingViews.clear();
        }

        if (pendingViews != null && imageView != null && !pendingViews.contains(imageView)) {

            pendingViews.push(imageView);
        }
    }

    @Override
    public void run() {
        while (!pendingViews.isEmpty() && remaining > 0 && !cancelled) {
            try {

                ImageDownloadbleView imageView = pendingViews.pop();

                if (imageView != null) {

                    // Catching Error as well means a failure on one video, such as running out of
                    // memory, skips only that view.
                    try {
                        String url = imageView.getUrl();
                        // The key is the decimal string of url.hashCode(), so one URL always maps
                        // to the same stored file.
                        String key = String.valueOf(url.hashCode());
                        Bitmap pic = ImageLoader.loadFromStorage(key, "VideoThumbImages");
                        if (pic == null) {
                            pic = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);

                            if (pic != null) {
                                byte[] bytes = DownloadUtils.bitmapToJpeg(pic);
                                DownloadUtils.saveToCache(key, bytes, "VideoThumbImages");


                            }
                        }


                        String currentUrl = imageView.getUrl();
                        if (currentUrl != null && currentUrl.equalsIgnoreCase(url)) {
                            imageView.setBitmapImage(pic);
                        }
                        ImageCache.putBitmap(url, pic);
                    } catch (Exception | Error e) {

                    }

                }
                remaining--;

            } catch (Exception e) {
            }
        }

        ImageCache.cancelLoading();
    }

}
