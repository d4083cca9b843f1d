// Stand-in for Google Mobile Ads' InterstitialAd under its obfuscated name.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * It never loads, so there is nothing to show.
 */
public class g {

    public g(Context context) {
    }

    /**
     * setAdUnitId
     */
    public void a(String adUnitId) {
    }

    /**
     * setAdListener
     */
    public void a(a_2 listener) {
    }

    /**
     * loadAd
     */
    public void a(c_2 request) {
    }

    /**
     * isLoaded: never.
     */
    public boolean a() {
        return false;
    }

    /**
     * show
     */
    public void b() {
    }
}
