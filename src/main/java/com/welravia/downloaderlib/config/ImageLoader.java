/*
 * Loads bitmaps for views from an in-memory map of weak references, an on-disk cache and the
 * network, decoding each one downsampled. display checks the map and, on a miss, hands the view to
 * one shared ImageLoaderThread, starting a new one when none is alive. loadImage reads the disk
 * cache first and downloads only when that fails. clearLoader lets a thread release the shared
 * slot, but only if it is still the current loader.
 */
package com.welravia.downloaderlib.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.welravia.downloaderlib.DownloaderPrefs;
import com.welravia.downloaderlib.entity.ImageDownloadbleView;
import com.welravia.downloaderlib.threads.ImageLoaderThread;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageLoader {

	private static ImageLoaderThread loader;

	/**
	 * Public, so other code can read the map. The garbage collector may clear any entry at any
	 * time.
	 */
	public static HashMap<String, WeakReference<Bitmap>> cache;

    /**
     * Looks up a cache file keyed by url as given plus tag, unlike fetchBytes, which keys by the
     * URL's hash under "imagecache". Returns null when storage is not mounted, no file exists or
     * anything throws.
     */
    public static Bitmap loadFromStorage(String url, String tag) {
        Bitmap bitmap = null;
        try {
            String storageFile = null;
            String storageState = Environment.getExternalStorageState();
            if( storageState.equals(Environment.MEDIA_MOUNTED)) {
                storageFile = DownloadUtils.getCacheFilePath(url, DownloaderPrefs.getAppContext(), tag);
            }
            if( storageFile != null ) {
                File file = new File(storageFile);
                if (file.exists()) {
                    byte[] b = DownloadUtils.readFileBytes(file);
                    if (b != null) {
                        bitmap = decodeSampled(b);
                    }
                }
            }
        } catch (Exception e) {

        }
        return bitmap;
    }

    public static Bitmap loadImage(String url, boolean cacheEnabled) {
        try {
            byte[] bArray = fetchBytes(DownloaderPrefs.getAppContext(), url, cacheEnabled);
            if( bArray != null ) {
                return decodeSampled(bArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static Bitmap decodeSampled(byte[] b) {
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(b, 0, b.length, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // halve the size until one side is at most 480 pixels
        while (imageWidth > 480 && imageHeight > 480) {
            imageWidth /= 2;
            imageHeight /= 2;
            sampleSize *= 2;
        }

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // The decoder skips pixels by this factor, so a sample size of 4 yields about a quarter of
        // each side.
        options2.inSampleSize = sampleSize;
        options.inScaled = false;
        return BitmapFactory.decodeByteArray(b, 0, b.length, options2);
    }

    public static void clearLoader(ImageLoaderThread ld) {
        // Clears only when ld is the current loader, so an older thread that finishes late does
        // not drop a newer one.
        if( loader != null && loader == ld) {
            loader = null;
        }
    }

    private static void startLoading(ImageDownloadbleView view, boolean allowCache) {
        // A new thread starts when none exists or the last one has ended. Otherwise the view joins
        // the running thread's queue along with its cache flag.
        if (loader == null || !loader.isAlive()) {
            loader = new ImageLoaderThread(view, allowCache);
            loader.start();
        } else {
            loader.enqueue(view, allowCache);
        }
    }

    public static void cacheBitmap(String url, Bitmap bitmap) {
        if( url != null && bitmap != null ) {
            if( cache == null ) {
                cache = new HashMap<String, WeakReference<Bitmap>>();
            }
            cache.put(url, new WeakReference<Bitmap>(bitmap));
        }
    }

	/**
	 * Synchronized on the class, so checks and starts of the loader from different threads do not
	 * interleave here. It returns false in every case, and any exception is swallowed.
	 */
	synchronized static public boolean display(String url, ImageDownloadbleView view, boolean cacheEnabled) {
        try {
            if (url != null) {
                if (cache == null) {
                    cache = new HashMap<String, WeakReference<Bitmap>>();
                }
                WeakReference<Bitmap> bitmapRef = cache.get(url);
                // A missing entry, or one the collector has cleared, counts as a miss and triggers
                // a load.
                if (bitmapRef == null || bitmapRef.get() == null) {
                    if (view != null) {
                        startLoading(view, cacheEnabled);
                    }
                } else {
                    view.setImageBitmap(bitmapRef.get());
                }
            }
        } catch (Exception ex) {
        }
		return false;
	}

	private static byte[] fetchBytes(Context context, String fromUrl,
									 boolean cacheEnabled) {
		try {
			// The disk cache key is the URL's hashCode written in decimal; a hash of -12345 gives
			// "-12345".
			String id = fromUrl.hashCode() + "";
            String storageFile = null;
            String storageState = Environment.getExternalStorageState();
            if( storageState.equals(Environment.MEDIA_MOUNTED)) {
                storageFile = DownloadUtils.getCacheFilePath(id, DownloaderPrefs.getAppContext(), "imagecache");
            }
            // Nothing is read or fetched unless external storage is mounted and a path was
            // produced. When both hold, a readable cache file is used before the network.
            if( storageFile != null) {
                File file = new File(storageFile);
                if (file.exists()) {
                    byte[] b = DownloadUtils.readFileBytes(file);
                    if (b != null) {
                        return b;
                    }
                }
                // With no connection the result is null. A fetched array is written to the cache
                // only when cacheEnabled is true.
                if (DownloadUtils.isNetworkConnected(context)) {
                    byte[] b = DownloadUtils.fetchUrlBytes(fromUrl);
                    if (cacheEnabled) {
                        DownloadUtils.saveToCache(id, b, "imagecache");
                    }
                    return b;
                }
            }
		} catch (Exception e) {
		}
		return null;
	}

}
