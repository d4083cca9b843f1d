/*
 * Probes a source URL on its own thread and turns it into a saved download task. A first
 * connection reads the length and content type. HTML is reported through onError, and a length
 * above 10 bytes is tested with a range request. A 206 answer splits the file into BLOCK_SIZE
 * segments shared by the configured number of connections; other answers get a single-connection
 * task with no segments. setListener must be called before start, because each created task is
 * passed to the listener before it is saved. The callback then hears onDownloadStarted or
 * onDownloadFailed.
 */
package com.welravia.downloaderlib.threads;

import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.PathListener;
import com.welravia.downloaderlib.entity.DownloadTask;
import com.welravia.downloaderlib.entity.Segment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class SourceProbeThread extends Thread {

    /**
     * Used only for segmented tasks; every single-stream task gets 1.
     */
    private final int connections;
    private EntryCallback listener;
    private String savePath;
    private String fileName;
    private String sourceUrl;
    private PathListener callback;

    public SourceProbeThread(String savePath, String fileName, String sourceUrl, PathListener callback, int connections) {

        this.savePath = savePath;
        this.fileName = fileName;
        this.sourceUrl = sourceUrl;
        this.callback = callback;
        this.connections = connections;
    }

    /**
     * Builds a one-connection task with no segments. Any exception is reported through
     * onDownloadFailed, as run reports its own.
     */
    private void createEntry(long contentLength, String mime) {

        try {
            LinkedList<Segment> segments = new LinkedList<Segment>();
            // The name that createFile returns replaces fileName and goes into the task.
            fileName = DownloadUtils.createFile(savePath, fileName, contentLength, true, sourceUrl, null);
            DownloadTask taskEntry = new DownloadTask(segments, sourceUrl, savePath, fileName, 1, contentLength, true, mime);
            listener.onEntryCreated(taskEntry);
            DownloadUtils.saveDownload(taskEntry);
            if (callback != null) {
                callback.onDownloadStarted();
            }
            listener = null;
        } catch (Exception e) {
            if (callback != null) {
                callback.onDownloadFailed(sourceUrl);
            }
        }

    }

    public void setListener(EntryCallback listener) {

        this.listener = listener;
    }

    public void run() {
        try {

            URL url1 = new URL(sourceUrl);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            // The parsed length picks the branch: above 10, from 1 to 10, or zero and below.
            String head = connection.getHeaderField("content-length");
            long contentLength = DownloadUtils.parseContentLength(head);
            String mime = connection.getContentType();
            connection.disconnect();

            if (mime != null && mime.contains("text/html")) {
                // When callback is null, the HTML case reports nothing and run ends after clearing
                // both fields.
                if (callback != null) {
                    callback.onError(sourceUrl);
                    callback = null;
                    listener = null;
                    return;
                }
            } else if (contentLength > 10) {
                HttpURLConnection conn2 = (HttpURLConnection) url1.openConnection();

                // A partial response means the server supports ranges, so the file is split into blocks
                conn2.setRequestProperty("Range", "bytes=" + (contentLength - 10) + "-" + contentLength);
                // The Range header asks for the last 10 bytes, e.g. bytes=990-1000 for length
                // 1000; any status other than 206 gives a single-stream task.
                if (conn2.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    createEntry(contentLength, mime);

                } else {

                    LinkedList<Segment> segments = new LinkedList<Segment>();

                    long blockCount = DownloadUtils.countBlocks(contentLength);
                    savePath = DownloadUtils.appendFirstSegment(mime, savePath);
                    fileName = DownloadUtils.createFile(savePath, fileName, contentLength, true, sourceUrl, mime);
                    long blockBegin = 0;
                    // Every block except the last spans BLOCK_SIZE bytes, and the last ends at
                    // contentLength-1; e.g. with BLOCK_SIZE B, 3 blocks and length 2B+5, the
                    // blocks are 0..B-1, B..2B-1 and 2B..2B+4.
                    for (int k = 0; k < blockCount; k++) {
                        long blockEnd = blockBegin;
                        blockEnd += DownloadUtils.BLOCK_SIZE;
                        if (k < blockCount - 1) {
                            --blockEnd;
                        } else {

                            blockEnd = contentLength - 1;
                        }

                        Segment entry = new Segment(k, blockBegin, blockEnd);
                        segments.add(entry);

                        blockBegin += DownloadUtils.BLOCK_SIZE;
                    }

                    DownloadTask taskEntry = new DownloadTask(segments, sourceUrl, savePath, fileName, this.connections, contentLength, false, mime);
                    taskEntry.setProgressText(DownloadUtils.formatFileSize(contentLength));
                    listener.onEntryCreated(taskEntry);
                    DownloadUtils.saveDownload(taskEntry);
                    if (callback != null) {

                        callback.onDownloadStarted();
                    }

                }
                conn2.disconnect();

            } else if ((contentLength <= 0)) {
                // A length of -1 with a non-empty type still creates a single-stream task, but
                // onDownloadFailed is reported afterwards; any other length of zero or below only
                // fails.
                if (mime != null && !mime.isEmpty() && contentLength == -1) {
                    createEntry(contentLength, mime);
                }
                callback.onDownloadFailed(sourceUrl);
                callback = null;
                listener = null;
                return;
            } else {

                // Lengths from 1 to 10 skip the range probe and get a single-stream task.
                createEntry(contentLength, mime);
            }
            // Both references are dropped once a task has been created or reported.
            callback = null;
            listener = null;

        } catch (IOException e) {
            e.printStackTrace();
            // Any failure hands sourceUrl back through onDownloadFailed.
            if (callback != null) {
                callback.onDownloadFailed(sourceUrl);
            }
        } catch (Exception e) {
            // Non-I/O exceptions are reported the same way.
            if (callback != null) {
                callback.onDownloadFailed(sourceUrl);
            }
            e.printStackTrace();
        }
    }


}
