// Stand-in for Google Mobile Ads' AdListener.
package com.google.android.gms.ads;

/**
 * No ad ever fills, so no callback ever comes.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
