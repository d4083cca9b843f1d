/*
 * Downloads a source URL over one HTTP connection into savePath/fileName, writing from the file's
 * first byte, and reports progress to the task after each read. Progress is counted in bytes when
 * totalSize is known and otherwise as an estimated fraction. After the transfer the task is marked
 * finished and saved, unless it is waiting, stopping or this thread was cancelled. Any other HTTP
 * status, or an I/O error before the transfer, ends in onServerDown.
 */
package com.welravia.downloaderlib.threads;

import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.entity.DownloadTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

    private final DownloadTask entry;

    /**
     * Set by cancel from another thread; the read loop checks it after each read.
     */
    private boolean stopped = false;

    public DownloadThread(DownloadTask entry) {

        this.entry = entry;
        entry.reset();
    }

    public void cancel() {

        stopped = true;
        interrupt();
    }

    public void run() {
        try {

            // The network address comes from getSourceUrl and the local file name from getFileName.
            URL url = new URL(entry.getSourceUrl());

            HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();

            // Only 200 and 206 start the transfer; any other status falls through to onServerDown.
            if (urlconn.getResponseCode() == HttpURLConnection.HTTP_OK || urlconn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {

                RandomAccessFile output = null;
                BufferedInputStream input = null;
                try {

                    output = new RandomAccessFile(entry.getSavePath() + "/" + entry.getFileName(), "rw");
                    output.seek(0);

                    input = new BufferedInputStream(urlconn.getInputStream());
                    byte[] buffer = new byte[512];
                    int len = -1;

                    float unknownProgress = 0;
                    while (true) {
                        len = input.read(buffer, 0, buffer.length);
                        if (len == -1 || entry.isStopping() || stopped) {

                            break;
                        } else {
                            // Cancellation returns at once, closing the file and the connection: no
                            // finish, no save, no onServerDown.
                            if (entry.isCancelled()) {
                                return;
                            }
                            output.write(buffer, 0, len);
                            if (entry.totalSize != -1) {

                                entry.addProgress(len);
                            } else {

                                if (len > -1) {
                                    // Each read adds 0.0005 to the estimate, so 200 reads give
                                    // about 0.1.
                                    unknownProgress += 0.0005f;
                                    entry.addUnknownProgress(len, unknownProgress);
                                }
                            }
                        }

                        // Thread.interrupted also clears the interrupt flag, so the interrupt from
                        // cancel ends the loop once.
                        if (Thread.interrupted()) {
                            // We've been interrupted: no more sending.
                            break;
                        }
                    }

                    // With an unknown size, reaching the end of the stream is the only sign that
                    // the file is complete.
                    if (entry.totalSize == -1 && len == -1) {
                        entry.completeDownload();
                    }
                    output.close();
                    input.close();
                } catch (Exception e) {
                    // Any failure during the transfer, including a failed file open, calls
                    // waitForNetwork; the finally block still closes both streams and disconnects.
                    entry.waitForNetwork();
                } finally {
                    try {
                        if (output != null) output.close();
                        if (input != null) input.close();
                    } catch (IOException ignore) {
                    }
                    urlconn.disconnect();
                }

                if (!entry.isWaiting() && !entry.isStopping() && !stopped) {

                    entry.markFinished(true);
                    DownloadUtils.saveDownload(entry);

                }
                // Returning here keeps a 200 or 206 response from reaching onServerDown, even
                // after a failed transfer.
                return;

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        entry.onServerDown();

        if (!entry.isWaiting()) {

        }

    }
}
