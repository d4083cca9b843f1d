package com.welravia.downloaderlib.entity;

import android.support.v4.app.NotificationCompat;

import com.welravia.downloaderlib.config.DownloadPrefs;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.NotificationHelper;
import com.welravia.downloaderlib.database.VideoDbHelper;
import com.welravia.downloaderlib.database.VideoEntryStore;
import com.welravia.downloaderlib.services.DownloadListener;
import com.welravia.downloaderlib.threads.DownloadThread;
import com.welravia.downloaderlib.threads.ErrorCallback;
import com.welravia.downloaderlib.threads.SegmentQueueThread;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One download, saved as JSON by VideoEntryStore. getSourceUrl() is the network url,
 * getFileName() the local file name and getSavePath() the folder.
 * The service listener hears onProgressChanged on progress ticks, onDownloadStopped when the
 * task stops (pause, network lost, server error) and onDownloadFinished when it finishes.
 */
public class DownloadTask {

    private long taskId = -1;
    private String sourceUrl;
    private String savePath;
    private String fileName;
    private String mime;
    private int connections;
    // -1 means the length is unknown
    public long totalSize;
    private long downloaded;
    private boolean singleConnection;
    // the pending segments; also the lock shared by the workers and saveEntry
    private LinkedList<Segment> segments;

    private volatile boolean finished;
    private volatile boolean paused;
    private volatile boolean stopping;
    private volatile boolean waiting;
    private volatile boolean cancelled;

    private int progress;
    private String status;
    // set by the constructor, not here, so that a task read back keeps a saved null
    private String percentText;
    private String progressText;
    private String remainingTime;

    private transient DownloadThread downloadThread;
    private transient List<SegmentQueueThread> workers = new CopyOnWriteArrayList<>();
    private transient DownloadListener callback;
    private transient ErrorCallback errorCallback;
    private transient NotificationCompat.Builder notification;
    private transient long tickTime;
    private transient long tickBytes;
    private transient int notifiedProgress = -1;

    private DownloadTask() {
    }

    public DownloadTask(LinkedList<Segment> segments, String sourceUrl, String savePath, String fileName,
                        int connections, long totalSize, boolean singleConnection, String mime) {
        this.segments = segments;
        this.sourceUrl = sourceUrl;
        this.savePath = savePath;
        this.fileName = fileName;
        this.connections = connections;
        this.totalSize = totalSize;
        this.singleConnection = singleConnection;
        this.mime = mime;
        this.percentText = "0%";
    }

    /** The network url. */
    public String getSourceUrl() {
        return sourceUrl;
    }

    /** The local file name, inside getSavePath(). */
    public String getFileName() {
        return fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Paused by the user; such a task is not resumed automatically. */
    public boolean isPaused() {
        return paused;
    }

    public boolean isStopping() {
        return stopping;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private boolean isRunning() {
        if (stopping) return false;
        if (downloadThread != null && downloadThread.isAlive()) return true;
        return countAliveWorkers() > 0;
    }

    /**
     * Starts (or resumes) the transfer: one DownloadThread, or up to `connections` segment
     * workers. False when cancelled, finished or already running.
     */
    public boolean startDownload() {
        if (cancelled || finished || isRunning()) {
            return false;
        }
        stopping = false;
        paused = false;
        waiting = false;
        status = "Downloading";
        remainingTime = totalSize > 0 ? "Calculating time left" : "Time left unknown";
        tickTime = 0;
        if (singleConnection) {
            downloadThread = new DownloadThread(this);
            downloadThread.start();
        } else {
            int count = Math.max(1, Math.min(connections, segments.size()));
            for (int i = 0; i < count; i++) {
                SegmentQueueThread worker = new SegmentQueueThread(this);
                workers.add(worker);
                worker.start();
            }
        }
        return true;
    }

    private void stopThreads() {
        for (SegmentQueueThread worker : workers) {
            worker.pause();
        }
        if (downloadThread != null) {
            downloadThread.cancel();
        }
    }

    /** The user's pause: stops the threads, reports the stop and saves the task. */
    public void pause() {
        if (finished || cancelled) return;
        // under the lock of addProgress, so a tick in flight reports before the stop, or not at all
        synchronized (this) {
            paused = true;
            stopping = true;
        }
        stopThreads();
        status = "Paused";
        remainingTime = null;
        notifyStopped();
        DownloadUtils.saveDownload(this);
    }

    /** Stops the task for good and deletes its row. */
    public void cancel() {
        cancelled = true;
        stopping = true;
        stopThreads();
        clearNotification();
        NotificationHelper.cancelNotification((int) taskId);
        if (taskId != -1) {
            try {
                VideoEntryStore.deleteEntry(taskId, VideoDbHelper.getInstance().getWritableDatabase());
            } catch (Exception ignore) {
            }
        }
    }

    /** A single-connection restart from byte 0. */
    public void reset() {
        downloaded = 0;
        progress = 0;
        percentText = "0%";
        stopping = false;
        waiting = false;
    }

    public synchronized void addProgress(int bytes) {
        downloaded += bytes;
        if (totalSize > 0) {
            progress = (int) (downloaded * 100 / totalSize);
        }
        percentText = progress + "%";
        progressText = DownloadUtils.formatFileSize(downloaded) + " / " + DownloadUtils.formatFileSize(totalSize);
        tick();
    }

    /** Progress of a download of unknown length; estimate only drives the bar. */
    public synchronized void addUnknownProgress(int bytes, float estimate) {
        downloaded += bytes;
        progress = (int) Math.min(99, estimate * 100);
        percentText = progress + "%";
        progressText = DownloadUtils.formatFileSize(downloaded);
        tick();
    }

    /**
     * Speed and time left once a second; listeners told at most once a second or per percent,
     * and no more once the task is stopping or finished.
     */
    private void tick() {
        if (stopping || finished) return;
        long now = System.currentTimeMillis();
        boolean second = now - tickTime >= 1000;
        if (second) {
            if (tickTime > 0) {
                float speed = (downloaded - tickBytes) * 1000f / (now - tickTime);
                status = DownloadUtils.formatSpeed(speed);
                if (totalSize > 0 && speed > 0) {
                    remainingTime = DownloadUtils.formatRemainingTime((int) ((totalSize - downloaded) / speed));
                }
            }
            tickTime = now;
            tickBytes = downloaded;
        } else if (progress == notifiedProgress) {
            return;
        }
        notifiedProgress = progress;
        if (notification == null && taskId != -1 && DownloadPrefs.isShowNotification()) {
            notification = NotificationHelper.buildPauseNotification(getIconResource(), taskId);
        }
        if (callback != null) callback.onProgressChanged(this);
        if (errorCallback != null) errorCallback.onError();
    }

    /** The end of a stream of unknown length: what arrived is the whole file. */
    public void completeDownload() {
        totalSize = downloaded;
        progress = 100;
        progressText = DownloadUtils.formatFileSize(totalSize);
    }

    public void markFinished(boolean finished) {
        this.finished = finished;
        stopping = false;
        waiting = false;
        paused = false;
        progress = 100;
        percentText = null;
        remainingTime = null;
        status = "Completed";
        if (callback != null) callback.onDownloadFinished(this);
        if (errorCallback != null) errorCallback.onError();
    }

    /** Stops until the network is back; the service then starts the task again. */
    public void waitForNetwork() {
        waiting = true;
        stopping = true;
        status = "Waiting for network...";
        remainingTime = null;
        notifyStopped();
    }

    public void onServerDown() {
        if (cancelled) return;
        if (!DownloadUtils.isNetworkAvailable()) {
            waitForNetwork();
            return;
        }
        stopping = true;
        status = "Server error";
        remainingTime = null;
        notifyStopped();
    }

    /** The last worker stopped; a stop not reported yet is reported as a pause. */
    public void autoPause() {
        boolean reported = stopping;
        stopping = true;
        if (!reported) {
            status = "Paused";
            remainingTime = null;
            notifyStopped();
        }
    }

    private void notifyStopped() {
        if (callback != null) callback.onDownloadStopped(this);
        if (errorCallback != null) errorCallback.onError();
    }

    public int countAliveWorkers() {
        int count = 0;
        for (SegmentQueueThread worker : workers) {
            if (worker.isAlive()) count++;
        }
        return count;
    }

    public void removeWorker(SegmentQueueThread worker) {
        workers.remove(worker);
    }

    public LinkedList<Segment> getSegments() {
        return segments;
    }

    /**
     * Downloads one segment's byte range into its place in the file, blocking. What is left of it
     * after a stop or a failure goes back to the front of the queue.
     */
    public void downloadSegment(Segment s) {
        boolean failed = false;
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        try {
            conn = (HttpURLConnection) new URL(sourceUrl).openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Range", "bytes=" + s.start + "-" + s.end);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("no partial content");
            }
            InputStream in = new BufferedInputStream(conn.getInputStream());
            out = new RandomAccessFile(savePath + "/" + fileName, "rw");
            out.seek(s.start);
            byte[] buffer = new byte[8192];
            while (s.start <= s.end && !stopping) {
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, s.end - s.start + 1));
                if (len == -1) {
                    failed = true;
                    break;
                }
                out.write(buffer, 0, len);
                s.start += len;
                addProgress(len);
            }
            in.close();
        } catch (Exception e) {
            failed = true;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException ignore) {
            }
            if (conn != null) conn.disconnect();
        }
        if (s.start <= s.end) {
            segments.addFirst(s);
            if (failed) onServerDown();
        }
    }

    /** Called after loading from JSON: the queue and the display fields are made fit to run. */
    public void prepareAfterLoad() {
        if (segments == null) {
            segments = new LinkedList<>();
        }
        remainingTime = null;
    }

    /** The service listener. */
    public void setCallback(DownloadListener callback) {
        this.callback = callback;
    }

    /** The row that shows this task. */
    public void setCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void removeCallback(ErrorCallback errorCallback) {
        if (this.errorCallback == errorCallback) {
            this.errorCallback = null;
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotalText() {
        return totalSize < 0 ? "Unknown size" : DownloadUtils.formatFileSize(totalSize);
    }

    /** Null once finished, which hides the percent and the bar. */
    public String getPercentText() {
        return percentText;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public int getProgress() {
        return progress;
    }

    /** The drawable of the notification's large icon, by file type. */
    public int getIconResource() {
        DownloadUtils.FileType type = DownloadUtils.detectFileType(fileName);
        return DownloadUtils.getIconResource(type != null ? type : DownloadUtils.FileType.UNKNOWN);
    }

    public NotificationCompat.Builder getNotification() {
        return notification;
    }

    public void clearNotification() {
        notification = null;
    }
}
