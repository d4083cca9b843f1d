/*
 * Shows a list of stream links read as JSON from the url passed in the intent. loadLinks downloads
 * and parses on a worker thread, and showLinks posts the result to the UI thread. There it fills
 * the adapter, or shows an empty or offline message. Pull-to-refresh and the retry button repeat
 * the same load. Tapping a row opens the player for the MethodUrlPair in the view's tag. Leaving
 * first tries to show the interstitial, and exitPending lets the ad listener finish the activity
 * once the ad closes.
 */
package com.welravia.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.google.android.gms.ads.AdListener;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.videodownloader.adapter.LinkAdapter;
import com.welravia.videodownloader.model.JsonPlaylistParser;
import com.welravia.videodownloader.model.MethodUrlPair;
import com.welravia.videodownloader.util.IntentLauncher;

import org.json.JSONException;

public class PluginSportsLinkActivity extends AdBaseActivity implements  SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View progressLayout;
    private View noWebVideosLayout;
    private TextView noWebVideosText;
    private Button searchButton;
    private String noPluginsMessage;
    private String url;
    private LinkAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set when an interstitial is shown instead of leaving, so onAdClosed knows it must finish the
     * activity.
     */
    private boolean exitPending;

    private void loadLinks(final String url)
    {

        // The full-screen spinner only replaces an empty list. When links are already shown, a
        // refresh keeps them visible and relies on the swipe indicator.
        if(adapter == null || adapter.getItemCount() == 0) {
            progressLayout.setVisibility(View.VISIBLE);
            noWebVideosLayout.setVisibility(View.GONE);
        }

        // Network work runs off the UI thread. Any exception, including a JSON parse failure, is
        // reported as a null playlist so that the empty state appears.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonPlaylistParser entry = fetchLinks(url);
                    showLinks(entry);
                }
                catch (Exception ex)
                {
                    showLinks(null);
                }

            }
        }).start();
    }


    private JsonPlaylistParser fetchLinks(String url) throws JSONException {
        byte[] byteData = DownloadUtils.downloadBytes(url);

        // A failed download gives null rather than an exception, and showLinks treats null as no
        // links.
        if (byteData != null) {
            // Decodes the bytes with the platform default charset.
            String json = new String(byteData);
            return JsonPlaylistParser.parseJson(json);
        }
        return null;
    }

    public void showLinks(final JsonPlaylistParser playlist) {
        // Callers come from the worker thread, so every view change is posted to the main thread
        // here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                try {
                    // A null playlist, null entries or an empty list all lead to the same empty
                    // layout. The message depends on whether the network is reachable at that
                    // moment.
                    if(playlist == null  || playlist.entries == null || playlist.entries.isEmpty()) {
                        progressLayout.setVisibility(View.GONE);
                        noWebVideosLayout.setVisibility(View.VISIBLE);
                        if (DownloadUtils.isNetworkAvailable())
                            noWebVideosText.setText("No Links avaiable right now. Please check after some time.");
                        else
                            noWebVideosText.setText("Seems like there is no network. Please connect to network and retry.");

                        // The refresh indicator is also stopped on this path, or a pull-to-refresh
                        // would keep spinning.
                        swipeRefresh.setRefreshing(false);
                        return;
                    }

                    adapter.setLinks(playlist.entries);
                    adapter.notifyDataSetChanged();
                    progressLayout.setVisibility(View.GONE);
                    noWebVideosLayout.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);

                }
                catch (Exception ex)
                {
                }

            }
        });
    }


    private AdListener adListener = new AdListener() {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (exitPending)
                finish();
        }
    };



    @Override
    public void onBackPressed()
    {
        try
        {
            // When the ad is shown, the activity stays open until the listener receives
            // onAdClosed. Otherwise normal back handling runs, and any exception simply finishes
            // the activity.
            if(showInterstitialIfLoaded())
            {
                exitPending = true;
                return;
            }
            super.onBackPressed();
        }
        catch (Exception ex)
        {
            finish();
        }
    }



    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Only views tagged with a MethodUrlPair react to a click; any other click is ignored.
        if(tag != null && tag instanceof MethodUrlPair) {
            MethodUrlPair streamModel = (MethodUrlPair) tag;
            IntentLauncher.openVideoPlayer(this,streamModel.method, streamModel.url);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_sports_link);


        Intent intent = getIntent();
        // May be null, and loadLinks passes it straight to the download.
        url = intent.getStringExtra("url");


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        progressLayout = findViewById(R.id.progressWebVideos);
        noWebVideosLayout = findViewById(R.id.ll_no_webvideos);
        noWebVideosText = (TextView) findViewById(R.id.txt_view_no_webvideos);
        searchButton = (Button) findViewById(R.id.btn_search_webvideos);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLinks(url);
            }
        });

        noPluginsMessage = getString(R.string.msg_no_plugins_found);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new LinkAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), manager.getOrientation()));

        // The first fetch starts before the action bar and ads are set up, and its result arrives
        // later through showLinks.
        loadLinks(url);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            String name = null;
            if (intent != null)
                name = intent.getStringExtra("name");

            if (name == null)
                name = "Network Stream";

            actionBar.setTitle(name);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Starts loading an interstitial now, so it may be ready by the time the user leaves.
        showInterstitial(adListener,"ca-app-pub-0000000000000000/0000000000");
        loadBannerAd();
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation works like onBackPressed: show the ad and finish when it closes, or finish
        // at once.
        if (id == android.R.id.home) {
            if(showInterstitialIfLoaded())
                exitPending = true;
            else
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        loadLinks(url);
    }
}
