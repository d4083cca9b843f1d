/*
 * Keeps a static map from URL to weakly held bitmaps. It shows a cached bitmap on a view, or else
 * passes the view to a ThumbnailThread. Only one loader thread is used at a time: a new one starts
 * when none is alive, and otherwise the view is queued on the running one. putBitmap fills the
 * map, and the garbage collector may clear entries, which causes a reload.
 */
package com.welravia.downloaderlib.config;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.welravia.downloaderlib.entity.ImageDownloadbleView;
import com.welravia.downloaderlib.threads.ThumbnailThread;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageCache {
	
	private static ThumbnailThread loader;
	
	private static HashMap<String, WeakReference<Bitmap>> cache;
	
	public static void cancelLoading() {
		// Only drops the reference, so the next load starts a new thread.
		loader = null;
	}
	
	public static void display(ImageDownloadbleView view) {
		if( cache == null ) {
			cache = new HashMap<String, WeakReference<Bitmap>>();
		}
		String url = view.getUrl();
		// Views without a URL are hidden and never loaded.
		if( TextUtils.isEmpty(url) ) {
			view.setVisibility(View.GONE);
			return;
		}
		WeakReference<Bitmap> bitmapRef = cache.get(url);
		if( bitmapRef == null || bitmapRef.get() == null ) {
			startLoading(view);
		} else {
			view.setImageBitmap(bitmapRef.get());
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public static void putBitmap(String id, Bitmap img) {
		if( cache == null ) {
			cache = new HashMap<String, WeakReference<Bitmap>>();
		}
		// A null id is ignored. A null bitmap is stored, and display treats it as a miss.
		if( id != null ) {
			cache.put(id, new WeakReference<Bitmap>(img));
		} 
	}
	
	private static void startLoading(ImageDownloadbleView view) {
		try {
			if (loader == null || ! loader.isAlive()) {
				loader = new ThumbnailThread(view);
				loader.start();
			} else {
				if( loader != null ) {
					loader.enqueue(view);
				}
			}
		} catch (Exception e) {
		}
	}
	
	
	
}
