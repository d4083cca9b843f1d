// Stand-in for Google Mobile Ads' RewardedVideoAd.
package com.google.android.gms.ads.reward;

import android.content.Context;

public interface b {

    // isLoaded
    boolean a();

    // show
    void b();

    // setRewardedVideoAdListener
    void a(c listener);

    // loadAd
    void a(String adUnitId, com.google.android.gms.ads.c_2 request);

    // pause
    void a(Context context);

    // resume
    void b(Context context);
}
