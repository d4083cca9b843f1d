/*
 * Gives subclasses a banner ad and at most one pending interstitial ad. onCreate starts the Mobile
 * Ads SDK. A subclass then calls showInterstitial to create and load the ad, loadBannerAd after
 * setting its layout, and showInterstitialIfLoaded when it wants the ad on screen. The banner
 * follows the activity's pause, resume and destroy.
 */
package com.welravia.videodownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fastvideo.hdvideodownloader.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public abstract class AdBaseActivity extends AppCompatActivity {


    /**
     * Stays null until loadBannerAd finds the banner view in the current layout, and every
     * lifecycle method skips it while it is null.
     */
    private AdView bannerAd;
    private InterstitialAd interstitialAd;


    private void loadInterstitial(InterstitialAd interstitial2)
    {
        if(interstitial2 != null)
            interstitial2.loadAd(new AdRequest.Builder().addTestDevice("81EC944A2921B8386E29667B6E4F569E").build());
    }


    private InterstitialAd createInterstitial(AdListener listener, String adUnitId)
    {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(listener);
        return interstitial;
    }

    /**
     * Only creates the ad and starts loading it. A second call while an ad is pending does
     * nothing, so the first listener and ad unit id stay in use.
     */
    protected void showInterstitial(AdListener listener,String adUnitId)
    {
        if(interstitialAd == null) {
            interstitialAd = createInterstitial(listener,adUnitId);
            loadInterstitial(interstitialAd);
        }
    }

    protected void loadBannerAd()
    {
        // Must run after the subclass calls setContentView, or the lookup finds no view and no
        // banner loads.
        bannerAd = (AdView) findViewById(R.id.admob_banner_ad);
        if(bannerAd != null)
            bannerAd.loadAd(new AdRequest.Builder().addTestDevice("81EC944A2921B8386E29667B6E4F569E").build());
    }

    /**
     * Returns true only when a pending ad has loaded and is shown. The field is cleared on show
     * and on any exception, so each ad shows at most once and a later showInterstitial can make a
     * new one.
     */
    protected boolean showInterstitialIfLoaded()
    {
        try
        {
            if(interstitialAd == null || interstitialAd.isLoaded() == false)
                return false;

            interstitialAd.show();
            interstitialAd = null;

            return true;
        }
        catch (Exception ex)
        {
            interstitialAd = null;
            return false;
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

    }

    @Override
    protected void onDestroy() {
        if(bannerAd != null)
        {
            bannerAd.destroy();
            bannerAd = null;
        }
        interstitialAd = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(bannerAd != null)
        {
            bannerAd.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        if(bannerAd != null)
        {
            bannerAd.resume();
        }
    }



}
