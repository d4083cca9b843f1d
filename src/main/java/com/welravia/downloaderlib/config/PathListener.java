package com.welravia.downloaderlib.config;

/**
 * Callbacks for a path choice: chosen path, error message, or cancellation.
 */
public interface PathListener {
	public void onPathSelected( String path );
	public void onError( String msg );
	public void onCancelled( );
}
