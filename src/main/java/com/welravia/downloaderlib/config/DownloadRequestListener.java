/*
 * Callbacks for download requests; AddUrlDialog calls onDownloadConfirmed with the entered values
 * when OK is pressed.
 */
package com.welravia.downloaderlib.config;

import android.app.Activity;

public interface DownloadRequestListener {
	public void onLinkOpened(Activity act, String url);
	public void onDownloadConfirmed(String downloadLocation, String fileName, String url, int threadCount );
}
