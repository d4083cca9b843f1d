/*
 * Builds and posts download notifications through the application context. buildPauseNotification
 * returns an ongoing builder with a pause action that targets DownloaderService, and callers pass
 * that builder to updateProgressNotification to refresh the title, texts and percentage. From API
 * 5 on, notifications are posted under the tag "NewDownload", so cancelNotification removes one by
 * the same id. Each method swallows exceptions, so a failure just leaves no notification.
 */
package com.welravia.downloaderlib.config;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.DownloaderPrefs;
import com.welravia.downloaderlib.entity.DownloadTask;
import com.welravia.downloaderlib.services.DownloaderService;

public class NotificationHelper {

    /**
     * Returns null if any step throws; iconId is decoded as the large icon.
     */
    public static NotificationCompat.Builder buildPauseNotification(int iconId, long dbId) {
        NotificationCompat.Builder nb = null;
        try {
            Context act = DownloaderPrefs.getAppContext();
            Resources r = act.getResources();

            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the main activity on tab 2, reusing an existing instance and clearing any
            // activities above it.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClassName("com.welravia.videodownloader", "com.welravia.videodownloader.DownloaderMainActivity");
            i.putExtra("INT_EXTRA_CUR_TAB", 2);

            nb = new NotificationCompat.Builder(act);
            nb.setSmallIcon(android.R.drawable.stat_sys_download);
            nb.setLargeIcon(BitmapFactory.decodeResource(r, iconId));
            // No sound, vibration or light defaults are set, so repeated progress updates stay
            // silent.
            nb.setDefaults(0);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification built here shares
            // one content PendingIntent, and the latest call replaces its extras.
            nb.setContentIntent(PendingIntent.getActivity(act, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
            nb.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            i = new Intent();
            i.setClass(act, DownloaderService.class);
            i.putExtra("download_item_id", dbId);
            // The request code is the task's id, so each download's pause action keeps its own id.
            int ACTION_NOTIFICATION_BTN = 1112;
            i.putExtra(
                    "ACTION_NOTIFICATION_BTN", ACTION_NOTIFICATION_BTN);
            String strButtonText = r.getString(R.string.action_pause);
            // The cast to int keeps the low 32 bits of dbId, so ids beyond the int range wrap.
            nb.addAction(android.R.drawable.ic_media_pause, strButtonText, PendingIntent.getService(
                    act, (int) dbId, i, PendingIntent.FLAG_UPDATE_CURRENT));
            // The user cannot swipe away an ongoing notification.
            nb.setOngoing(true);
            nb.setAutoCancel(true);
        } catch (Exception e) {
            nb = null;
        }
        return nb;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancelNotification(int notificationId) {
        try {
            NotificationManager nm = ((NotificationManager) DownloaderPrefs.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE));
            // This tagged cancel matches the tagged notify in postNotification; below API 5, both
            // use the untagged form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                nm.cancel("NewDownload",
                        notificationId);
            } else {
                nm.cancel(notificationId);
            }
        } catch (Exception e) {

        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void postNotification(Context act,
                                         Notification notification, int notificationId) {
        try {
            NotificationManager nm = (NotificationManager) act
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                nm.notify("NewDownload", notificationId,
                        notification);
            } else {
                nm.notify(notificationId, notification);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A null task does nothing. The notice is posted under the task id cast to int, which replaces
     * any earlier notification with the same tag and id.
     */
    public static void showFinishedNotification(DownloadTask rec) {
        if (rec == null) {
			return;
		}
        try {
            Context act = DownloaderPrefs.getAppContext();

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setClassName("com.welravia.videodownloader", "com.welravia.videodownloader.DownloaderMainActivity");
            i.putExtra("INT_EXTRA_CUR_TAB", 2);
            Resources r = act.getResources();

            NotificationCompat.Builder nb = new NotificationCompat.Builder(act);
            nb.setContentTitle(rec.getFileName());
            nb.setContentText("Finished Download.");
            nb.setContentIntent(PendingIntent.getActivity(act, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
            nb.setLargeIcon(BitmapFactory.decodeResource(r, rec.getIconResource()));
            nb.setSmallIcon(android.R.drawable.stat_sys_download_done);
            // Tapping opens the main activity on tab 2 and removes the notice.
            nb.setAutoCancel(true);
            long notificationId = rec.getTaskId();
            Notification notif = nb.build();
            postNotification(act, notif, (int) notificationId);
        } catch (Exception e) {

        }
    }

    /**
     * Determinate progress out of 100, reposted under notificationId so it replaces the previous
     * one. A null nb or any failure is swallowed, and nothing is posted.
     */
    public static void updateProgressNotification(String title, String text, String subText, int currentProgress,
                                                  int notificationId, NotificationCompat.Builder nb) {
        try {
            Context act = DownloaderPrefs.getAppContext();
            nb.setContentTitle(title).setSubText(subText).setContentText(text).setProgress(100, currentProgress,
                    false);
            // A new Notification is built from the shared builder on each call, so the previous
            // title, texts and progress are overwritten.
            postNotification(act, nb.build(),
                    notificationId);
        } catch (Exception e) {
        }
    }
}
