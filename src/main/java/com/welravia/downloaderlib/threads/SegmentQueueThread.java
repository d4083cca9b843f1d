package com.welravia.downloaderlib.threads;

import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.entity.DownloadTask;
import com.welravia.downloaderlib.entity.Segment;

import java.util.LinkedList;

/**
 * Worker that keeps taking segments from the task's list until it is stopping, offline, paused or
 * out of segments.
 */
public class SegmentQueueThread extends Thread {

    private DownloadTask entry;

    private boolean paused = false;

    public SegmentQueueThread(DownloadTask entry) {

        this.entry = entry;
    }

    private void detachWorker(DownloadTask entry) {
        try {

            entry.removeWorker(this);

        } catch (Exception e) {

        }
    }

    /**
     * Only when one worker is alive does this settle the task: finished if no segments remain,
     * else waiting when offline, or paused when stopping or paused. save decides whether the new
     * state is saved.
     */
    private void finishEntry(boolean save) {

        try {

            int worker_size = entry.countAliveWorkers();
            if (worker_size == 1 && entry.getSegments().size() == 0) {
                entry.markFinished(true);
                if (save) {
                    DownloadUtils.saveDownload(entry);
                }
                return;
            }

            if (worker_size == 1) {

                if (!DownloadUtils.isNetworkAvailable()) {
                    entry.waitForNetwork();
                    if (save) {
                        DownloadUtils.saveDownload(entry);
                    }

                } else if (entry.isStopping() || paused) {

                    entry.autoPause();
                    if (save) {
                        DownloadUtils.saveDownload(entry);
                    }

                }
            }
        } catch (Exception e) {

        }

    }

    public void pause() {
        paused = true;

    }

    public void resumeQueue() {

        paused = false;
    }

    public void run() {
        do {
            // Checked before every segment, so stopping, pausing or losing network ends the worker
            // between segments.
            if (entry.isStopping() || !DownloadUtils.isNetworkAvailable() || paused) {

                // Under the segment lock, as the empty-list path below: workers stopping together
                // settle one after another, so the last one attached settles the task.
                synchronized (entry.getSegments()) {
                    finishEntry(true);
                    entry.countAliveWorkers();
                    detachWorker(entry);
                }
                entry = null;
                return;

            }
            LinkedList<Segment> segments = entry.getSegments();
            // Polling happens under the segment list lock, which VideoEntryStore.saveEntry also
            // holds while serializing.
            synchronized (segments) {

                Segment s = null;

                try {

                    s = entry.getSegments().poll();

                } catch (Exception e) {

                }

                if (s != null) {
                    entry.downloadSegment(s);
                }

                // An empty list ends this worker. finishEntry runs before detachWorker, while this
                // worker is still attached to the task.
                if (s == null) {
                    paused = true;
                    entry.countAliveWorkers();
                    finishEntry(true);
                    detachWorker(entry);
                    entry = null;
                    return;

                }

            }

        }
        while (true);
    }
}
