/*
 * Fetches a plugin list on a background thread and shows it, or shows an empty view with a retry
 * button when nothing usable arrives. fetchPlugins starts loadConfig, which prefers a cached list
 * and compares a small meta file with the copy stored in DownloaderPrefs to decide whether the
 * full list must be downloaded again. Every view change is posted through postToUi, so results
 * that arrive after the fragment is detached are dropped. Swipe-to-refresh and the retry button
 * both run fetchPlugins again.
 */
package com.welravia.downloaderlib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.DownloaderPrefs;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.SearchUtil;
import com.welravia.downloaderlib.entity.AppListResponse;
import com.welravia.downloaderlib.entity.MediaInfo;

public class WebVideoListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private int columnCount = 1;
    private WebVideoListener listener;
    private VideoAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View progressView, emptyView;
    private Button searchButton;
    private TextView emptyText;
    private String noPluginsMessage, hotVideosUrl;

    public WebVideoListFragment() {
    }

    /**
     * Used when the cached list is still current; since showNoPlugins reveals the empty view only
     * for an empty adapter, with a list shown this just hides the progress indicators.
     */
    private void loadPluginData(AppListResponse responses) {
        if (responses != null) {
            showNoPlugins(responses.title, responses.searchUrl);
        }
    }

    /**
     * getActivity is null once the fragment is detached, and the runnable is then dropped rather
     * than run.
     */
    private void postToUi(Runnable runnable) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Runs off the UI thread. Valid cached data is shown first. The meta file is fetched only when
     * usable cache exists; any other case downloads the plugin list again.
     */
    private void loadConfig(String metaUrl, String pluginsUrl) {
        AppListResponse cachedData = loadCachedData(pluginsUrl);
        boolean newData = false;
        if (cachedData != null) {
            //load plugin now
            if (applyPluginData(cachedData, true)) {
                newData = true;
            }
        }

        String pref = DownloaderPrefs.getPrefs().getString(metaUrl, null);
        if (newData) {
            byte[] bytes = DownloadUtils.downloadBytes(metaUrl);
            if (bytes != null) {
                String newMeta = new String(bytes);
                // The stored meta is keyed by the meta URL; equal text, ignoring case, means the
                // cached list is current and nothing is downloaded. Any difference, or no stored
                // value, downloads the list again and stores the new meta.
                if (pref != null && pref.equalsIgnoreCase(newMeta)) {
                    loadPluginData(cachedData);
                    //dont load plugin again as they havent changed

                } else {
                    loadPlugin(pluginsUrl, true);
                    DownloaderPrefs.getPrefs().edit().putString(metaUrl, newMeta).apply();
                }
            } else {
                // The cached list posted earlier stays shown; the no-plugins view appears only if
                // the adapter is still empty when this runs.
                showNoPlugins(noPluginsMessage, hotVideosUrl);
            }
        } else {
            //download plugin again
            loadPlugin(pluginsUrl, true);
        }
    }

    /**
     * Loads with caching on; a null result shows the default message with the hot-videos address,
     * while a result without items shows the result's own title and search URL.
     */
    private void loadPlugin(String url, boolean shouldChache) {
        AppListResponse responses = DownloadUtils.loadMeta(url, shouldChache);
        if (responses == null) {
            //show no plugins msg
            showNoPlugins(noPluginsMessage, hotVideosUrl);
        } else {
            //load plugin now
            if (!applyPluginData(responses, false)) {
                showNoPlugins(responses.title, responses.searchUrl);
            }
        }
    }

    /**
     * Either view may be absent before onCreateView; also ends the swipe-refresh spinner.
     */
    private void hideProgress() {
        if(progressView !=null)
        progressView.setVisibility(View.GONE);
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    /**
     * Reads the "appdata" cache entry for the URL and returns it only when it parses to at least
     * one item; no data, a parse failure or an empty list all give null.
     */
    private AppListResponse loadCachedData(String url) {

        try {
            byte[] data = DownloadUtils.loadCachedBytes(url, "appdata");

            if (data != null) {


                String decodedJson = new String(data);
                AppListResponse appListResponse = AppListResponse.parse(decodedJson);
                if (appListResponse.items != null && appListResponse.items.size() > 0) {
                    return appListResponse;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The spinner appears only when no rows are shown, so a refresh over an existing list keeps
     * that list in view.
     */
    private void fetchPlugins() {
        if (adapter == null || adapter.getItemCount() == 0) {
            progressView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadConfig("https://plugins.example/com.welravia.videodownloader/plugin.meta.txt", "https://plugins.example/com.welravia.videodownloader/plugin.txt");
            }
        }).start();
    }

    /**
     * The empty view and the retry handler are set only when the adapter is empty, so a list
     * already on screen is not replaced by the message. The search button is wired to fetchPlugins
     * here.
     */
    private void showNoPlugins(final String title, final String message) {
        postToUi(new Runnable() {
            @Override
            public void run() {

                hideProgress();
                if (adapter != null && adapter.getItemCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setText(title);
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetchPlugins();
                        }
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webvideodata_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressView = view.findViewById(R.id.progressWebVideos);
        emptyView = view.findViewById(R.id.ll_no_webvideos);
        emptyText = (TextView) view.findViewById(R.id.txt_view_no_webvideos);
        searchButton = (Button) view.findViewById(R.id.btn_search_webvideos);
        // Read on the UI thread before fetchPlugins starts, because the background load uses both
        // values when it falls back to the no-plugins view.
        noPluginsMessage = getString(R.string.msg_no_plugins_found);
        hotVideosUrl = SearchUtil.getDefaultSearchUrl()+ "Hot%20Videos";
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // Set the adapter
        if (recyclerView instanceof RecyclerView) {
            Context context = view.getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(layoutManager);
            } else {
                layoutManager = new GridLayoutManager(context, columnCount);
                recyclerView.setLayoutManager(layoutManager);
            }
            adapter = new VideoAdapter(null, listener);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        }
        fetchPlugins();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WebVideoListener) {
            listener = (WebVideoListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }


    /**
     * Returns true as soon as the response has items; the adapter update happens later on the UI
     * thread, or not at all if the fragment is detached by then. A null response or an empty item
     * list returns false without touching any view.
     */
    public boolean applyPluginData(final AppListResponse response, final boolean refresh) {
        if (response != null && response.items != null && response.items.size() > 0) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(response);
                    hideProgress();
                    if (!refresh) {
                    }
                }
            });
            return true;

        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onRefresh() {
        fetchPlugins();
    }

    /**
     * Must be implemented by the hosting activity, checked in onAttach; it is handed to the
     * VideoAdapter.
     */
    public interface WebVideoListener {

        void onPluginSelected(MediaInfo item);
    }
}
