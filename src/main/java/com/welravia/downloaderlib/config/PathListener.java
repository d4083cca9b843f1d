package com.welravia.downloaderlib.config;

/**
 * Callbacks of a download probe: failure, a page that is no file, or the download started.
 */
public interface PathListener {
	public void onDownloadFailed( String url );
	public void onError( String msg );
	public void onDownloadStarted( );
}
