/*
 * Android service that keeps downloads in four lists: all, running, finished and waiting. At
 * creation an AsyncTask reads saved tasks from the database, and onLoaded sorts them, starting or
 * queuing unfinished ones when auto-resume is on. New entries arrive through onEntryCreated, are
 * posted to the handler and go to the front of allItems before being started or queued. When a
 * task finishes, stops or is removed, startNextWaiting moves the oldest waiting task into
 * runningItems if a slot is free. onStartCommand restarts unpaused running tasks when a
 * network-available extra arrives, or pauses a task from a notification button.
 */
package com.welravia.downloaderlib.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.welravia.downloaderlib.NetworkConnectivityChangeBroadcast;
import com.welravia.downloaderlib.DownloaderPrefs;
import com.welravia.downloaderlib.database.VideoDbHelper;
import com.welravia.downloaderlib.database.VideoEntryStore;
import com.welravia.downloaderlib.config.DownloadPrefs;
import com.welravia.downloaderlib.config.NotificationHelper;
import com.welravia.downloaderlib.threads.EntryCallback;
import com.welravia.downloaderlib.entity.DownloadTask;

import java.util.ArrayList;

/**
 * Holds the download lists: loads saved tasks at creation, resumes unfinished ones when
 * auto-resume is on, and queues downloads while no slot is free.
 */
public class DownloaderService extends Service implements EntryCallback,
  LoadListener, DownloadListener {

 /**
  * Returned by onBind; onCreate points it at this service and onDestroy clears it, so clients see
  * null after destruction.
  */
 private ServiceBinder binder;

 /**
  * Stays false until onLoaded runs, which happens even when loading produced no result.
  */
 private boolean loaded;

 private DataChangeListener dataListener;

 /**
  * Newest first, since addDownload inserts at index 0.
  */
 private ArrayList<DownloadTask> allItems;
 /**
  * Started tasks plus unfinished loaded tasks that were not started; hasFreeSlot counts any of
  * them that is neither stopping nor finished.
  */
 private ArrayList<DownloadTask> runningItems;
 // holds the finished downloads
 private ArrayList<DownloadTask> finishedItems;
 /**
  * Queued tasks, newest at index 0; startNextWaiting takes from the end so the oldest starts
  * first.
  */
 private ArrayList<DownloadTask> waitingItems;

 /**
  * Created in onCreate, so it posts to the thread the service is created on.
  */
 private Handler handler;

 /**
  * Kept so onDestroy unregisters the same instance it registered.
  */
 private NetworkConnectivityChangeBroadcast networkReceiver;

 /**
  * Looks only in runningItems, so waiting or finished tasks are not found. A negative id returns
  * null at once, and an element that throws is skipped.
  */
 private DownloadTask findById(long taskId) {

  if (taskId > -1) {
   for (int i = 0; i < runningItems.size(); i++) {
    try {
     DownloadTask task = runningItems.get(i);
     if (task.getTaskId() == taskId) {
      return task;
     }
    } catch (Exception ignore) {

    }
   }
  }
  return null;
 }


 /**
  * Static, so it reaches the service only through the listener; the read runs in the background
  * and the result is delivered on the main thread.
  */
 private static class LoadTask extends AsyncTask<Void, Void, LoadResult> {

  private LoadListener listener;

  public LoadTask(LoadListener listener) {
   this.listener = listener;
  }

  @Override
  protected LoadResult doInBackground(Void[] params) {
   return loadItems(params);
  }

  @Override
  protected void onPostExecute(LoadResult result) {
   deliverResult(result);
  }

  /**
   * Splits saved tasks by isFinished. It returns null when loadEntries gives null or anything
   * throws, which onLoaded treats as no data.
   */
  protected LoadResult loadItems(Void[] params) {
   ArrayList<DownloadTask> runningDownloads = new ArrayList<>();
   ArrayList<DownloadTask> finishedDownloads = new ArrayList<>();

   try {
    SQLiteDatabase database = VideoDbHelper.getInstance()
      .getReadableDatabase();
    ArrayList<DownloadTask> downloadTasks = VideoEntryStore
      .loadEntries(database);

    if (downloadTasks != null) {
     for (int i = 0; i < downloadTasks.size(); i++) {
      DownloadTask task = downloadTasks.get(i);
      if (task.isFinished()) {
       finishedDownloads.add(task);
      } else {
       runningDownloads.add(task);
      }
     }
     return new LoadResult(downloadTasks, runningDownloads,
       finishedDownloads);
    }

   } catch (Exception ignore) {

   }

   return null;
  }

  protected void deliverResult(LoadResult result) {
   listener.onLoaded(result);
  }

 }

 @Override
 public IBinder onBind(Intent intent) {
  return binder;
 }

 /**
  * The lists are created before the load starts so onLoaded and early callbacks find them
  * non-null.
  */
 @Override
 public void onCreate() {
  DownloaderPrefs.initContext(getApplicationContext());
  this.binder = new ServiceBinder();
  this.handler = new Handler();
  binder.setService(this);
  initLists();
  loaded = false;
  // Asynchronous: onLoaded arrives later, and until then isLoaded is false and the lists may be
  // empty.
  new LoadTask(this).execute();
  super.onCreate();
  registerNetworkReceiver();
 }

 @Override
 public void onDestroy() {
  unregisterNetworkReceiver();
  super.onDestroy();
  binder.setService(null);
 }

 /**
  * The extra key is read exactly as spelled. A true value restarts running tasks, while action
  * code 1112 pauses the running task with that id.
  */
 @Override
 public int onStartCommand(Intent intent, int flags, int startId) {
  boolean hasNetwork = false;
  try {
   hasNetwork = intent != null ? intent
     .getBooleanExtra("DownloaderService.NETWORK_AVAIABLE",
       false) : false;
  } catch (Exception ignore) {

  }

  if (hasNetwork) {
   startItems(runningItems);
  } else {
   int action = intent.getIntExtra("ACTION_NOTIFICATION_BTN", 0);
   if (action == 1112) {
    long taskId = intent.getLongExtra("download_item_id", -1);
    DownloadTask task = findById(taskId);
    if (task != null) {
     task.pause();
    } else {
     // The task is not running, so only its leftover notification is removed, using the id
     // narrowed to int.
     if (taskId > -1) {
      NotificationHelper.cancelNotification((int) taskId);
     }
    }
   }
  }
  // START_NOT_STICKY tells Android not to recreate the service on its own after killing it.
  return START_NOT_STICKY;
 }

 /**
  * Acts only with auto-resume on and starts every unpaused task without consulting hasFreeSlot;
  * the callback is attached only when startDownload returns true.
  */
 private void startItems(ArrayList<DownloadTask> runningItems) {
  if (DownloadPrefs.isAutoResume() && runningItems != null
    && !runningItems.isEmpty()) {
   for (int i = 0; i < runningItems.size(); i++) {
    try {
     DownloadTask downloadTask = runningItems.get(i);
     if (!downloadTask.isPaused()) {
      if (downloadTask.startDownload()) {
       downloadTask.setCallback(this);
      }
     }
    } catch (Exception ignore) {
    }

   }
  }

 }

 /**
  * Returns the live list itself, so callers see later changes.
  */
 public ArrayList<DownloadTask> getAllItems() {
  return allItems;
 }

 /**
  * With auto-resume and a limit of 2, unpaused A, B and C become: A starts, B starts, C waits.
  * This assumes started tasks report neither stopping nor finished. Paused tasks go to
  * runningItems unstarted.
  */
 @Override
 public void onLoaded(LoadResult result) {
  if (result != null) {
   initLists();
   if (result.allDownloads != null) {
    allItems.addAll(result.allDownloads);
   }
   if (result.unfinishedDownloads != null) {
    // Resumed under the simultaneous limit; the rest wait their turn.
    for (DownloadTask task : result.unfinishedDownloads) {
     if (DownloadPrefs.isAutoResume() && !task.isPaused()) {
      startOrQueue(task);
     } else {
      runningItems.add(task);
     }
    }
   }
   if (result.finishedDownloads != null) {
    finishedItems.addAll(result.finishedDownloads);
   }

  }

  // Set and reported even when result is null, so listeners learn that loading has ended.
  loaded = true;

  if (dataListener != null) {
   dataListener.onDataChanged();
  }

 }

 /**
  * Only one listener is kept; a new call replaces the old one.
  */
 public void setDataListener(DataChangeListener dataListener) {
  this.dataListener = dataListener;
 }

 /**
  * Counts the started tasks that are neither stopping nor finished; waiting tasks are not in
  * runningItems. Any exception counts as free.
  */
 private boolean hasFreeSlot() {
  try {
   if (runningItems == null) return true;

   // Below the limit the slot is free without scanning. With limit 3 and four entries, two of them
   // stopping, the count reaches 2 and the result is true.
   if (runningItems.size() >= DownloadPrefs.getMaxSimultaneousDownloads()) {
    int count = 0;
    for (int i = 0; i < runningItems.size(); i++) {
     DownloadTask task = runningItems.get(i);
     if (!task.isStopping() && !task.isFinished()) {
      count++;
      if (count >= DownloadPrefs.getMaxSimultaneousDownloads()) {
       return false;
      }
     }
    }
   }

  } catch (Exception ignore) {

  }
  return true;
 }


 /**
  * A started task goes to the front of runningItems; a queued one gets status "Waiting..." and
  * goes to the front of waitingItems.
  */
 private void startOrQueue(DownloadTask download) {
  if (hasFreeSlot()) {
   runningItems.add(0, download);
   runItem(download);
  } else {
   download.setStatus("Waiting...");
   waitingItems.add(0, download);
  }
 }

 /**
  * Listens for connectivity broadcasts; any Exception or Error from registration is swallowed.
  */
 private void registerNetworkReceiver() {
  try {
   registerReceiver(networkReceiver = new NetworkConnectivityChangeBroadcast(), new IntentFilter(
     ConnectivityManager.CONNECTIVITY_ACTION));
  } catch (Exception ignore) {
  } catch (Error ignore) {
  }
 }

 /**
  * If registration failed, the resulting exception is swallowed here too.
  */
 private void unregisterNetworkReceiver() {
  try {
   unregisterReceiver(networkReceiver);
  } catch (Exception ignore) {
  } catch (Error ignore) {
  }
 }

 /**
  * Runs only with notifications enabled: it clears the task's notification now and posts the
  * finished notification to the handler.
  */
 private void notifyStateChanged(final DownloadTask task) {
  if (task != null && DownloadPrefs.isShowNotification()) {
   try {
    task.clearNotification();
    handler.post(new Runnable() {
     @Override
     public void run() {
      NotificationHelper.showFinishedNotification(task);
     }
    });
   } catch (Exception ignore) {
   }
  }
 }

 /**
  * Sets the callback before starting, unlike startItems, which sets it only after startDownload
  * returns true.
  */
 private void runItem(DownloadTask download) {
  download.setCallback(this);
  download.startDownload();
 }

 /**
  * Creates only the lists that are null, so repeat calls keep their contents.
  */
 private void initLists() {
  if (allItems == null) {
   allItems = new ArrayList<>();
  }
  if (finishedItems == null) {
   finishedItems = new ArrayList<>();
  }
  if (runningItems == null) {
   runningItems = new ArrayList<>();
  }
  if (waitingItems == null) {
   waitingItems = new ArrayList<>();
  }

 }

 /**
  * Posts to the handler so addDownload and its list changes run on the handler's thread, whichever
  * thread reports the entry.
  */
 @Override
 public void onEntryCreated(final DownloadTask task) {
  handler.post(new Runnable() {
   @Override
   public void run() {
    addDownload(task);
   }
  });

 }

 private void addDownload(DownloadTask download) {
  // Newest first; the task joins runningItems only when startOrQueue starts it.
  allItems.add(0, download);
  // Listener failures are swallowed so the task is still started or queued.
  try {
   if (dataListener != null) {
    dataListener.onDataChanged();
   }
  } catch (Exception ignore) {
  }
  startOrQueue(download);
 }

 /**
  * Clears the task's notification, then posts removal by its id narrowed to int.
  */
 private void cancelNotification(final DownloadTask task) {
  if (task != null && DownloadPrefs.isShowNotification()) {
   try {
    task.clearNotification();
    handler.post(new Runnable() {
     @Override
     public void run() {
      NotificationHelper.cancelNotification((int) task.getTaskId());
     }
    });
   } catch (Exception ignore) {
   }

  }
 }

 /**
  * Moves one task per call, under a lock on waitingItems. runItem is posted to the handler, so the
  * task is in runningItems before it actually starts.
  */
 private void startNextWaiting() {
  if (hasFreeSlot()) {
   DownloadTask downloadTask = null;
   if (waitingItems != null) {
    synchronized (waitingItems) {
     int waitingCount = waitingItems.size();
     if (waitingCount > 0) {
      downloadTask = waitingItems.get(waitingCount - 1);
      waitingItems.remove(waitingCount - 1);
      runningItems.add(0, downloadTask);
     }
    }
    if (downloadTask != null) {
     final DownloadTask nextTask = downloadTask;
     handler.post(new Runnable() {
      @Override
      public void run() {
       runItem(nextTask);
      }
     });

    }
   }
  }
 }

 /**
  * Listener exceptions are swallowed so callers continue.
  */
 private void notifyDataChanged() {
  try {
   if (dataListener != null) {
    dataListener.onDataChanged();
   }
  } catch (Exception ignore) {
  }
 }

 /**
  * Lets a bound client check that the lists are populated before reading getAllItems.
  */
 public boolean isLoaded() {
  return loaded;
 }

 public void removeItem(DownloadTask task) {
  if (allItems != null) {
   allItems.remove(task);
  }
  // Finished tasks are kept only in allItems and finishedItems, so isFinished picks which lists to
  // touch.
  if (runningItems != null && !task.isFinished()) {
   runningItems.remove(task);
  }
  if (finishedItems != null && task.isFinished()) {
   finishedItems.remove(task);
  }
  if (waitingItems != null && !task.isFinished()) {
   waitingItems.remove(task);
  }
  // Removing a task may free a slot, so one waiting task can start.
  startNextWaiting();
 }

 /**
  * Posts a notification update keyed by the task id as int. It carries the file name, a long text
  * "remaining. Downloaded - percent", a short text "remaining percent" and the progress.
  */
 @Override
 public void onProgressChanged(final DownloadTask task) {
  if (DownloadPrefs.isShowNotification()) {
   try {
    handler.post(new Runnable() {
     @Override
     public void run() {
      NotificationHelper.updateProgressNotification(
        task.getFileName(),
        task.getRemainingTime() + ".    Downloaded - "
          + task.getPercentText(),
        task.getRemainingTime()
          + " " + task.getPercentText(),
        task.getProgress(), (int) task.getTaskId(),
        task.getNotification());
     }
    });
   } catch (Exception ignore) {

   }
  }
 }

 /**
  * The stopped task stays in runningItems; hasFreeSlot skips it because it reports stopping, so a
  * waiting task can take its slot.
  */
 @Override
 public void onDownloadStopped(final DownloadTask task) {
  startNextWaiting();
  cancelNotification(task);
 }

 @Override
 public void onDownloadFinished(DownloadTask task) {
  // Cancelled tasks are ignored. Others move once from runningItems to finishedItems, then a waiting
  // task may start.
  if (!task.isCancelled()) {
   if (runningItems != null) {
    synchronized (runningItems) {
     runningItems.remove(task);
    }
   }
   // The contains check keeps a twice-reported task from being added twice.
   if (finishedItems != null && !finishedItems.contains(task)) {
    synchronized (finishedItems) {
     finishedItems.add(task);
    }
   }
   // The next waiting task is started before listeners and notifications hear of the finish.
   startNextWaiting();
   notifyDataChanged();
   notifyStateChanged(task);
  }
 }
}
