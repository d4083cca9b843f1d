/*
 * Exchanges events between the bound DownloaderService, a SourceProbeThread and the hosting
 * activity. setActivity must supply the activity before any UI work happens. onServiceConnected
 * attaches the service to a pending probe, pushes the current items and registers for data
 * changes. A confirmed download shows a progress dialog while the probe runs. When the download
 * starts the dialog is just hidden, while a failure or error hides it and opens the URL. Each
 * callback that touches the UI is posted with runOnUiThread, and release unhooks everything.
 */
package com.welravia.videodownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.config.DownloadRequestListener;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.PathListener;
import com.welravia.downloaderlib.config.RemoteConfig;
import com.welravia.downloaderlib.config.SearchUtil;
import com.welravia.downloaderlib.threads.SourceProbeThread;
import com.welravia.downloaderlib.entity.DownloadTask;
import com.welravia.downloaderlib.fragments.DownloadListFragment;
import com.welravia.downloaderlib.services.DataChangeListener;
import com.welravia.downloaderlib.services.DownloaderService;
import com.welravia.downloaderlib.services.ServiceBinder;
import com.welravia.videodownloader.util.IntentLauncher;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Links the bound downloader service to the current activity. It passes service data changes to
 * the download list and starts a probe thread for each confirmed download. When a path arrives, it
 * opens the page or a search in the private browser.
 */
public class DownloadServiceConnection implements ServiceConnection, PathListener, DownloadRequestListener, DataChangeListener {

    private ProgressDialog progressDialog;
    /**
     * Kept so a probe started before the service connected can still get the service as its
     * listener, and so release can detach it.
     */
    private SourceProbeThread probeThread;
    /**
     * Null before onServiceConnected and after release; the methods that use it return early or
     * pass null on.
     */
    private DownloaderService service;
    FragmentActivity activity;

    /**
     * Updates the list only when the fragment in main_nav_fragment_holder is a
     * DownloadListFragment; updateItems runs on every change, and onItemsLoaded runs only once the
     * service reports isLoaded.
     */
    private void refreshDownloads(DownloaderService service) {

        if (service == null) {
            return;
        }

        ArrayList<DownloadTask> items = service.getAllItems();

        if (activity != null) {
            Fragment fr = activity.getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);
            if (fr != null && fr instanceof DownloadListFragment) {
                DownloadListFragment downloadListFragment = (DownloadListFragment) fr;
                downloadListFragment.updateItems(items);
                if (service.isLoaded()) {
                    downloadListFragment.onItemsLoaded(items);
                }
            }
        }
    }

    /**
     * cancelled is true only from onDownloadStarted, where the dialog is merely hidden; otherwise
     * the URL is opened, or the network error is shown when offline or when the URL is null.
     */
    private void onProbeFinished(final boolean cancelled, final String url) {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    if (!cancelled) {
                        if (DownloadUtils.isNetworkAvailable() && url != null) {
                            openLink(url);
                        } else {
                            DownloadUtils.showNetworkError();
                        }
                    }
                }
            });
        }
    }

    private void openUrl(String url) {

        if (activity != null) {
            IntentLauncher.openPrivateBrowser(activity, url);
        }
    }

    private void openLink(String url) {
        // The "http" prefix also matches https; anything else is treated as search text.
        if (url.startsWith("http")) {
            openUrl(url);
        } else {
            // The query is only encoded when the search key could be appended
            try {
                url = RemoteConfig.appendSearchKey(url);
                try {
                    // URLEncoder turns spaces into '+' and '&' into %26, so the text stays a
                    // single query value when appended to the search URL.
                    url = URLEncoder.encode(url, "UTF-8");
                } catch (Exception ignore) {
                }
            } catch (Exception ignore) {
            }
            openUrl(SearchUtil.getDefaultSearchUrl() + url);
        }
    }

    private void showLoading() {
        // An existing dialog is reused; the new one is indeterminate and cancelable.
        if (progressDialog == null && activity != null) {
            progressDialog = ProgressDialog.show(activity, "Loading", "Please wait... Initialising Downloader.", true, true);
        }
        progressDialog.show();
    }

    private void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showLoading create a new dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onDataChanged() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the service field when the runnable runs, so after release it does
                    // nothing.
                    refreshDownloads(service);
                }
            });
        }
    }

    @Override
    public void onLinkOpened(Activity context, String sourceUrl) {
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void removeDownload(DownloadTask item) {

        if (service == null) {
            return;
        }

        service.removeItem(item);
    }

    @Override
    public void onDownloadFailed(String path) {
        onProbeFinished(false, path);
    }

    @Override
    public void onDownloadConfirmed(String downloadLocation, String fileName, String url, int threadCount) {
        showLoading();
        // The thread gets this object for its callbacks, and the service as its listener; the
        // listener is null until connected and is set in onServiceConnected.
        probeThread = new SourceProbeThread(downloadLocation, fileName, url, DownloadServiceConnection.this, threadCount);
        probeThread.setListener(service);
        probeThread.start();
    }

    @Override
    public void onDownloadStarted() {
        // true skips opening a URL, because the download itself has begun.
        onProbeFinished(true, null);
    }

    @Override
    public void onError(final String url) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The browser opens the URL before the progress dialog is dismissed.
                    openUrl(url);
                    hideLoading();
                }
            });
        }
    }

    /**
     * Unregisters from the service and removes the service from the probe before dropping the
     * references, so later callbacks find no service or activity.
     */
    public void release() {

        if (service != null) {
            service.setDataListener(null);
        }

        service = null;

        if (probeThread != null) {
            probeThread.setListener(null);
        }

        probeThread = null;

        activity = null;
    }

    public void refresh() {
        refreshDownloads(service);
    }

    public DownloaderService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The binder must be a ServiceBinder; any other binder makes this cast throw.
        service = ((ServiceBinder) iBinder).getService();
        if (probeThread != null) {
            probeThread.setListener(service);
        }
        // Current items are shown before registering, so the list is filled even if no change
        // event follows.
        refreshDownloads(service);
        service.setDataListener(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
