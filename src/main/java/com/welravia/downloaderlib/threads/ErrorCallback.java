/*
 * Signals that an error occurred, with no details passed.
 */
package com.welravia.downloaderlib.threads;

public interface ErrorCallback {

	void onError();

}
