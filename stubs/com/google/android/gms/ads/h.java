// Stand-in for Google Mobile Ads' MobileAds under its obfuscated name.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Its rewarded video ads never fill.
 */
public final class h {

    private h() {
    }

    /**
     * getRewardedVideoAdInstance
     */
    public static com.google.android.gms.ads.reward.b a(Context context) {
        return new RewardedVideoAd();
    }

    /**
     * initialize
     */
    public static void a(Context context, String applicationId) {
    }

    /**
     * A rewarded video ad that never loads: each load reports error 3 (no fill) to its listener
     * on the main thread.
     */
    private static final class RewardedVideoAd implements com.google.android.gms.ads.reward.b {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private com.google.android.gms.ads.reward.c listener;

        @Override
        public boolean a() {
            return false;
        }

        @Override
        public void b() {
        }

        @Override
        public void a(com.google.android.gms.ads.reward.c listener) {
            this.listener = listener;
        }

        @Override
        public void a(String adUnitId, c_2 request) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.a(3);
                    }
                }
            });
        }

        @Override
        public void a(Context context) {
        }

        @Override
        public void b(Context context) {
        }
    }
}
