// Stand-in for Google Mobile Ads' AdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty FrameLayout. No ad ever fills it.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * loadAd
     */
    public void a(c_2 request) {
    }

    /**
     * resume
     */
    public void a() {
    }

    /**
     * pause
     */
    public void b() {
    }

    /**
     * destroy
     */
    public void c() {
    }
}
