/*
 * Places banner, interstitial and rewarded ads on a player screen according to intent extras.
 * setupAds reads the position, type and banner delay and inflates the matching layout into the top
 * holder or the root view. It then either shows a banner (type 1) or wires a button to the
 * rewarded ad (type 3). scheduleRewardedAd loads the rewarded ad, and its listener callbacks
 * reveal or hide that button, tear down the banner after a reward, and prepare an interstitial
 * when the ad fails to load or closes. Delayed banner and rewarded-ad loads share one Handler,
 * which cancelCallbacks clears on back press and in onDestroy, and back press tries the
 * interstitial, then the rewarded ad, before leaving.
 */
package com.welravia.videodownloader;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fastvideo.hdvideodownloader.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welravia.videodownloader.util.PlaybackUtils;

public abstract class BaseAdActivity extends AppCompatActivity implements com.google.android.gms.ads.reward.RewardedVideoAdListener {

    /**
     * Pending interstitial; it is set to null once shown or when showing throws, so that
     * prepareInterstitial builds and loads a fresh one.
     */
    private InterstitialAd interstitial;
    /**
     * Obtained in initRewardedAd; after a reward that does not finish the activity it is set to
     * null, so the show, pause and resume paths skip it.
     */
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    private AdView bannerAdView;
    /**
     * bannerDisabled is set by a reward so scheduleBanner stops posting; destroyed is set at the
     * end of onDestroy so initRewardedAd does nothing afterwards.
     */
    private boolean bannerDisabled, destroyed;
    private Handler handler;
    /**
     * Read from the intent in setupAds and used by showBanner both after inflation and when the
     * rewarded ad loads; zero loads the banner at once.
     */
    private long bannerDelay;
    private View rewardButton;

    /**
     * True when the rewarded ad was shown from back press: closing it then finishes the activity,
     * and a reward keeps rewardedAd instead of preparing an interstitial.
     */
    private boolean finishWhenClosed;
    private boolean rewardedVideoFlag;

    /**
     * When onAdClosed() fires, the activity finishes and closeRequested is set. Every interstitial built in
     * prepareInterstitial uses this listener.
     */
    class CloseAdListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            finish();
            closeRequested = true;
        }
    }

    /**
     * Returns an interstitial that is not loaded yet; the caller must pass it to loadInterstitial
     * before it can ever report isLoaded.
     */
    private InterstitialAd buildInterstitial(com.google.android.gms.ads.AdListener listener) {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitial.setAdListener(listener);
        return interstitial;
    }

    /**
     * Both runnables are created lazily and reused, so rescheduling posts the same instance;
     * cancelCallbacks removes and nulls them.
     */
    private Runnable rewardedAdRunnable, bannerRunnable;

    /**
     * Inflates with attachToRoot false and then adds the view explicitly, so the holder's layout
     * params apply. Each call adds a new AdView and replaces the bannerAdView reference. A null
     * holder or any other failure is swallowed, leaving no banner.
     */
    private void loadBanner(ViewGroup holder) {
        try {
            bannerAdView = (AdView) LayoutInflater.from(this).inflate(R.layout.banner_ad_layout, holder, false);
            holder.addView(bannerAdView);
            bannerAdView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        } catch (Exception ignore) {
        }
    }

    /**
     * Types other than 1 and 3 only inflate the layout. For type 3 the button is looked up inside
     * the freshly inflated holder, and if it is absent no click handler is set.
     */
    private void inflateAdLayout(ViewGroup holder, int layoutId, int adType, boolean isAbsolute) {
        try {
            rewardedVideoFlag = isAbsolute;
            holder.addView(LayoutInflater.from(this).inflate(layoutId, holder, false));
            if (adType == 3) {
                rewardButton = holder.findViewById(R.id.btn_show_rewarded_video);
                if (rewardButton != null) {
                    rewardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // false keeps the activity open after the ad, so closing it prepares
                            // an interstitial instead of finishing.
                            showRewardedAd(false);
                        }
                    });
                }
            } else if (adType == 1) {
                showBanner(bannerDelay);
            }
        } catch (Exception ignore) {
        }
    }

    private void loadInterstitial(InterstitialAd interstitial) {
        if (interstitial != null) {
            interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    /**
     * autoClose is recorded before the loaded check, so the flag changes even when this returns
     * false; true means show() was actually called.
     */
    private boolean showRewardedAd(boolean autoClose) {
        try {
            finishWhenClosed = autoClose;
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                rewardedAd.show();
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Does nothing when no reward button was inflated, i.e. unless adType 3 was used with a layout
     * containing btn_show_rewarded_video.
     */
    private void setRewardButtonVisibility(int visibility) {
        try {
            if (rewardButton != null && rewardButton.getVisibility() != visibility) {
                rewardButton.setVisibility(visibility);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The runnable looks up banner_ad_container only when it runs, so if the container is gone by
     * then, loadBanner's caught exception leaves no banner.
     */
    private void scheduleBanner(long bannerDelay) {
        try {
            if (!bannerDisabled) {
                if (handler == null) {
                    handler = new Handler();
                }
                if (bannerRunnable == null) {
                    bannerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadBanner((ViewGroup) findViewById(R.id.banner_ad_container));
                            } catch (Exception ignore) {
                            }
                        }
                    };
                }
                handler.postDelayed(bannerRunnable, bannerDelay);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The order is pause, destroy, detach from the parent, then clear the reference, so the pause,
     * resume and destroy handlers no longer touch the removed view.
     */
    private void destroyBanner() {
        try {
            if (bannerAdView != null) {
                bannerAdView.pause();
                bannerAdView.destroy();
                ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
                bannerAdView = null;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Drops the Handler and both runnables after removing them, so a later scheduleBanner or
     * scheduleRewardedAd starts with a new Handler.
     */
    private void cancelCallbacks() {
        try {
            if (handler != null) {
                if (rewardedAdRunnable != null) {
                    handler.removeCallbacks(rewardedAdRunnable);
                }
                if (bannerRunnable != null) {
                    handler.removeCallbacks(bannerRunnable);
                }
                handler = null;
                rewardedAdRunnable = null;
                bannerRunnable = null;
            }
        } catch (Exception ignore) {
        }
    }

    private void initRewardedAd() {

        // Guards direct and delayed calls that arrive after onDestroy.
        if (destroyed) {
            return;
        }

        // Uses the shared rewarded-ad instance from MobileAds and makes this activity its
        // listener, so the onRewarded* callbacks below receive its events.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(BaseAdActivity.this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
    }

    /**
     * Skips the request when an ad is already loaded, so repeated init calls don't reload it.
     */
    private void loadRewardedAd() {

        try {
            if (rewardedAd != null) {
                if (!rewardedAd.isLoaded()) {
                    rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new com.google.android.gms.ads.AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID").build());
                }
            }
        } catch (Exception ignore) {
        }
    }

    private boolean showInterstitial() {
        boolean shown = false;
        try {
            // Cleared on every attempt so that a later true value comes only from CloseAdListener
            // of an interstitial shown after this call.
            closeRequested = false;
            if (interstitial != null) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                    interstitial = null;
                    shown = true;
                }
            }
        } catch (Exception ignore) {
            interstitial = null;
        }
        return shown;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed rewarded load leaves an interstitial ready as the back-press fallback in
        // tryShowAd.
        prepareInterstitial();
    }

    public void showBanner(long bannerDelay) {
        try {
            View view = findViewById(R.id.banner_ad_container);
            if (view != null) {
                // Exactly zero loads immediately; any other value, including a negative one, goes
                // through the Handler.
                if (bannerDelay == 0) {
                    loadBanner((ViewGroup) view);
                } else {
                    scheduleBanner(bannerDelay);
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
        if (destroyed) {
            return;
        }
        // After a reward, banners are switched off for good: pending runnables are cancelled and
        // the current banner is destroyed.
        bannerDisabled = true;
        cancelCallbacks();
        destroyBanner();
        // Lets subclasses see that the rewarded ad is spent, since rewardedAd may be null from
        // here on.
        rewardedAdReady = false;
        setRewardButtonVisibility(View.GONE);
        if (!finishWhenClosed) {
            prepareInterstitial();
            Toast.makeText(this, R.string.close_ad_to_watch_live_without_ad, Toast.LENGTH_LONG).show();
            rewardedAd = null;
        }
    }

    /**
     * rewardedAdReady turns true when the rewarded ad loads and false after a reward;
     * closeRequested turns true when an interstitial from prepareInterstitial is closed.
     */
    protected boolean rewardedAdReady, closeRequested;

    /**
     * A delay of zero or less loads the rewarded ad at once. rewardedAdRunnable holds the
     * delayed rewarded-ad load, so cancelCallbacks removes it together with the banner runnable.
     */
    public void scheduleRewardedAd(long rewardDelay) {
        if (rewardDelay <= 0) {
            try {
                initRewardedAd();
            } catch (Exception ignore) {
            }
        } else {
            if (handler == null) {
                handler = new Handler();
            }
            if (rewardedAdRunnable == null) {
                rewardedAdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        initRewardedAd();
                    }
                };
            }
            handler.postDelayed(rewardedAdRunnable, rewardDelay);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A rewarded ad opened from back press finishes on close; one opened from the button
        // leaves an interstitial prepared for the next back press.
        if (finishWhenClosed) {
            finish();
        } else {
            prepareInterstitial();
        }

        setRewardButtonVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A loaded rewarded ad also triggers the banner with the intent's delay and then reveals
        // the reward button.
        showBanner(bannerDelay);
        rewardedAdReady = true;
        setRewardButtonVisibility(View.VISIBLE);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Positions 1 and 4 go to the top holder and 2 and 5 to the root; 4 and 5 differ from 1 and 2
     * only by passing true. Positions 3 and 6 add the rewarded-ad button at top or bottom. Missing
     * extras default to -1, so nothing is inflated. For example, position 2 with type 1 adds
     * player_bottom_banner_ad to root and then calls showBanner. This must run after
     * setContentView provides root and top_ad_holder.
     */
    protected void setupAds() {

        try {
            int bannerAdPos = getIntent().getIntExtra("INTENT_EXTRA_BANNER_AD_POS", -1);
            int adType = getIntent().getIntExtra("INTENT_EXTRA_AD_TYPE", -1);
            bannerDelay = PlaybackUtils.toDelayMillis(getIntent().getIntExtra("INTENT_EXTRA_BANNER_AD_DELAY", 0));
            ViewGroup root = (ViewGroup) findViewById(R.id.root);
            ViewGroup holder = (ViewGroup) findViewById(R.id.top_ad_holder);
            if (bannerAdPos == 1) {
                // Type 1 gets the banner layout, and every other type gets the container variant.
                inflateAdLayout(holder, adType == 1 ? R.layout.player_top_banner_ad : R.layout.player_top_banner_ad_container, adType, false);
            } else if (bannerAdPos == 2) {
                inflateAdLayout(root, adType == 1 ? R.layout.player_bottom_banner_ad : R.layout.player_bottom_banner_ad_container, adType, false);
            } else if (bannerAdPos == 3) {
                inflateAdLayout(holder, R.layout.close_rewarded_ad_btn, adType, false);
            } else if (bannerAdPos == 4) {
                inflateAdLayout(holder, adType == 1 ? R.layout.player_top_banner_ad : R.layout.player_top_banner_ad_container, adType, true);
            } else if (bannerAdPos == 5) {
                inflateAdLayout(root, adType == 1 ? R.layout.player_bottom_banner_ad : R.layout.player_bottom_banner_ad_container, adType, true);
            } else if (bannerAdPos == 6) {
                inflateAdLayout(root, R.layout.close_rewarded_ad_btn_bottom, adType, false);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Short-circuit evaluation means the rewarded ad is tried only when no interstitial was shown;
     * passing true makes its close finish the activity.
     */
    protected boolean tryShowAd() {
        return showInterstitial() || showRewardedAd(true);
    }

    protected void prepareInterstitial() {
        // Only one interstitial is pending at a time, so the repeated calls from reward, close and
        // failure callbacks don't restart a load in progress.
        if (interstitial == null) {
            interstitial = buildInterstitial(new CloseAdListener());
            loadInterstitial(interstitial);
        }
    }

    @Override
    public void onBackPressed() {
        // Pending delayed banner and rewarded loads are removed before any ad is shown or the
        // activity leaves.
        cancelCallbacks();

        try {
            // When an ad is shown the back press is consumed; the activity then finishes from
            // CloseAdListener or onRewardedVideoAdClosed.
            if (!tryShowAd()) {
                super.onBackPressed();
            }
        } catch (Exception ignore) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the ads SDK before setupAds or scheduleRewardedAd can request any ad.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

    }

    @Override
    protected void onDestroy() {

        try {
            if (bannerAdView != null) {
                bannerAdView.destroy();
            }
            if (rewardedAd != null) {
                // Detaching the listener keeps the shared rewarded-ad instance from calling into
                // this destroyed activity.
                rewardedAd.setRewardedVideoAdListener(null);
            }
        } catch (Exception ignore) {

        }

        cancelCallbacks();

        super.onDestroy();

        // Set after super.onDestroy, so it only blocks calls made once destruction is complete.
        destroyed = true;
    }

    @Override
    public void onPause() {

        try {
            if (bannerAdView != null) {
                bannerAdView.pause();
            }
        } catch (Exception ignore) {
        }

        super.onPause();

        try {
            if (rewardedAd != null) {
                rewardedAd.pause(this);
            }
        } catch (Exception ignore) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (rewardedAd != null) {
                rewardedAd.resume(this);
            }
            if (bannerAdView != null) {
                bannerAdView.resume();
            }
        } catch (Exception ignore) {
        }
    }
}
