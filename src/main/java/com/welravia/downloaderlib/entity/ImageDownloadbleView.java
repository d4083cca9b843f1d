package com.welravia.downloaderlib.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that keeps the url of the image it should show; the loader threads hand it the
 * bitmap from the background.
 */
public class ImageDownloadbleView extends AppCompatImageView {
    private String mUrl;

    public ImageDownloadbleView(Context context) {
        super(context);
    }

    public ImageDownloadbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageDownloadbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Safe from any thread: the bitmap is set on the UI thread, and a non-null one shows the view.
     */
    public void setBitmapImage(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bitmap);
                if (bitmap != null) {
                    setVisibility(VISIBLE);
                }
            }
        });
    }
}
