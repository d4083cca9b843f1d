package com.welravia.downloaderlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.services.DownloaderService;

/**
 * When the network is back, tells DownloaderService to restart the downloads that wait for it.
 */
public class NetworkConnectivityChangeBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadUtils.isNetworkConnected(context)) {
            try {
                context.startService(new Intent(context, DownloaderService.class)
                        .putExtra("DownloaderService.NETWORK_AVAIABLE", true));
            } catch (IllegalStateException ignore) {
            }
        }
    }
}
