/*
 * Takes a link from the data_url extra or the intent's data and, when onClick fires, sends it to
 * the activity that handles its prefix. Most custom prefixes are first passed through
 * StringDecoder.stripPathSegments and decodeShift. The result is then handed as data_url to a
 * link-resolving activity, or parsed into a player launch with ad settings. Other links are
 * relayed unchanged to PlayerActivity. onCreate only sets up the title, an ad list, the
 * interstitial, the banner and DownloadInfo sync; it does not route. Back and up navigation wait
 * for the interstitial to close via exitPending.
 */
package com.welravia.videodownloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.fastvideo.hdvideodownloader.R;
import com.google.android.gms.ads.AdListener;
import com.welravia.downloaderlib.entity.DownloadInfo;
import com.welravia.videodownloader.adapter.AdAdapter;
import com.welravia.videodownloader.parser.ParserUtils;
import com.welravia.videodownloader.parser.RequestConfig;
import com.welravia.videodownloader.parser.StringDecoder;
import com.welravia.videodownloader.util.IntentLauncher;

public class VideoPlayer extends AdBaseActivity implements View.OnClickListener {

    private RecyclerView list;


    /**
     * Set when leaving has been turned into an interstitial, so the ad listener finishes the
     * activity when the ad closes.
     */
    private boolean exitPending;

    /**
     * Dispatches on the prefix of data_url, falling back to the intent's data string. The specific
     * "mmsh" prefixes are tested before bare "mmsh", which only asks for a player update, so a new
     * prefix must go above that branch.
     */
    private void routeIntent() {


        Intent cIntent = getIntent();
        // The data_url extra takes precedence over the intent's data string.
        String url = cIntent.getStringExtra("data_url");

        if (url == null)
            url = cIntent.getDataString();

        // With neither source there is nothing to route, so the activity closes.
        if (url == null) {
            finish();
            return;
        }

        // Only the "mmshe" test needs "://"; the other custom prefixes match on their letters
        // alone. For example, a url starting "mmshb" is stripped, decoded and opened in
        // LinkFromMMSCB.
        if (url.startsWith("mmshe://")) {
            openLinkFromMmshe(StringDecoder.decodeShift(StringDecoder.stripPathSegments(url)));
        } else if (url.startsWith("mmsha")) {
            openLinkFromMmsca(StringDecoder.decodeShift(StringDecoder.stripPathSegments(url)));
        } else if (url.startsWith("mmshd")) {
            openLinkFromJsWeb(StringDecoder.decodeShift(StringDecoder.stripPathSegments(url)));
        } else if (url.startsWith("mmshb")) {
            openLinkFromMmscb(StringDecoder.decodeShift(StringDecoder.stripPathSegments(url)));
        } else if (url.startsWith("mmshf")) {
            openLinkFromWebPage(StringDecoder.decodeShift(StringDecoder.stripPathSegments(url)));
        } else if (url.startsWith("mmshg")) {
            openLinkFromMmshg(StringDecoder.decodeShift(StringDecoder.stripPathSegments(url)));
        } else if (url.startsWith("mmshc")) {
            openLinkWithWebpage(StringDecoder.decodeShift(StringDecoder.stripPathSegments(url)));
        } else if (url.startsWith("mmshh")) {
            playResolvedEntry(StringDecoder.decodeShift(StringDecoder.stripPathSegments(url)));
        } else if (url.startsWith("httphost://")) {
            openLinkFromWebPage(url);
        } else if (url.startsWith("rtmphost://")) {
            openLinkFromMmshe(url.replaceAll("rtmphost://", ""));
        } else if (url.startsWith("mmsh")) {
            showPlayerUpdateDialog();
        } else {
            // The fallback copies the action, extras and data, so PlayerActivity receives the
            // original intent's content. This activity stays open behind it.
            String action = cIntent.getAction();
            Bundle extras = cIntent.getExtras();
            Uri data = cIntent.getData();

            Intent playerIntent = new Intent();
            playerIntent.setClass(VideoPlayer.this, PlayerActivity.class);
            if (action != null)
                playerIntent.setAction(action);
            if (extras != null)
                playerIntent.putExtras(extras);
            if (data != null)
                playerIntent.setData(data);

            startActivity(playerIntent);
        }

    }

    /**
     * Each openLink helper builds an explicit intent to one resolver activity, with the decoded
     * string as data_url. The helpers differ only in the target class.
     */
    private void openLinkWithWebpage(String streamUrl) {
        Intent libraryIntent = new Intent();
        libraryIntent.setClass(VideoPlayer.this, LinkWithWebpage.class);
        libraryIntent.putExtra("data_url", streamUrl);
        startActivity(libraryIntent);
    }

    private void openLinkFromJsWeb(String streamUrl) {
        Intent libraryIntent = new Intent();
        libraryIntent.setClass(VideoPlayer.this, LinkFromJSWeb.class);
        libraryIntent.putExtra("data_url", streamUrl);
        startActivity(libraryIntent);
    }

    private void playResolvedEntry(String streamUrl)
    {
        // The decoded string is parsed into a RequestConfig. Its "raw" value is the media url, and
        // the rest supplies the extras plus the ad type, position and delays for
        // IntentLauncher.openPlayerWithAds.
        RequestConfig parsedRequest = ParserUtils.parseRequest(streamUrl);


        String mediaUrl = parsedRequest.getValue("raw");

        Bundle extsBundle = parsedRequest.getBundle();

        int adType = parsedRequest.getAdType();
        int adPos = parsedRequest.getAdPosition();
        int rewardedDelay = parsedRequest.getRewardDelay();
        int banDelay = parsedRequest.getBanDelay();

        IntentLauncher.openPlayerWithAds(VideoPlayer.this,
                mediaUrl,
                extsBundle,
                adType,
                adPos,
                rewardedDelay,
                banDelay);
    }

    private void openLinkFromMmscb(String streamUrl) {

        Intent libraryIntent = new Intent();
        libraryIntent.setClass(VideoPlayer.this, LinkFromMMSCB.class);
        libraryIntent.putExtra("data_url", streamUrl);
        startActivity(libraryIntent);
    }

    private void openLinkFromMmsca(String streamUrl) {

        Intent libraryIntent = new Intent();
        libraryIntent.setClass(VideoPlayer.this, LinkFromMMSCA.class);
        libraryIntent.putExtra("data_url", streamUrl);
        startActivity(libraryIntent);
    }

    private void openLinkFromMmshe(String streamUrl) {
        Intent libraryIntent = new Intent();
        libraryIntent.setClass(VideoPlayer.this, LinkFromMMSHE.class);
        libraryIntent.putExtra("data_url", streamUrl);
        startActivity(libraryIntent);
    }

    private void openLinkFromMmshg(String streamUrl) {
        Intent libraryIntent = new Intent();
        libraryIntent.setClass(VideoPlayer.this, LinkFromMMSHG.class);
        libraryIntent.putExtra("data_url", streamUrl);
        startActivity(libraryIntent);
    }

    private void openLinkFromWebPage(String streamUrl) {
        Intent libraryIntent = new Intent();
        libraryIntent.setClass(VideoPlayer.this, LinkFromWebPage.class);
        libraryIntent.putExtra("data_url", streamUrl);
        startActivity(libraryIntent);
    }


    private void showPlayerUpdateDialog() {

        // Only the positive button opens the store; otherwise the user can dismiss the dialog and
        // stay on this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayer.this);
        builder.setTitle(R.string.player_update_req_title)
                .setMessage(R.string.player_update_req_desc)

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentLauncher.openPlayStore(VideoPlayer.this);
                    }
                });

        builder.show();
    }

    /**
     * Passed to showInterstitial. Finishing here completes a back or up press that was turned into
     * an ad.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (exitPending)
                finish();
        }
    };


    @Override
    public void onBackPressed() {
        try {
            if (showInterstitialIfLoaded()) {
                exitPending = true;
                return;
            }
            super.onBackPressed();
        } catch (Exception ex) {
            finish();
        }
    }



    @Override
    public void onClick(View view) {
        // Each click routed to this listener starts the target for the current intent, so repeated
        // clicks launch it again each time.
        routeIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            String name = null;
            Intent intent = getIntent();
            if (intent != null)
                name = intent.getStringExtra("name");

            if (name == null)
                name = "Network Stream";

            actionBar.setTitle(name);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        list = (RecyclerView) findViewById(R.id.list);
        AdAdapter adapter = new AdAdapter(this);
        list.setAdapter(adapter);


        // This manager is used only for its orientation. The list gets a separate
        // LinearLayoutManager with the same default vertical orientation.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(list.getContext(), manager.getOrientation()));

        showInterstitial(adListener,"ca-app-pub-0000000000000000/0000000000");

        // Called on every creation of this activity, including recreations.
        DownloadInfo.startSyncIfNeeded();

        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Same choice as onBackPressed; the item is then still passed to super.
            if(showInterstitialIfLoaded())
                exitPending = true;
            else
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}
