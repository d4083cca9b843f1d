/*
 * Binder that hands bound clients the DownloaderService; the service sets itself in onCreate and
 * null in onDestroy.
 */
package com.welravia.downloaderlib.services;

import android.os.Binder;

public class ServiceBinder extends Binder {
 private DownloaderService service;

 public DownloaderService getService() {
  return service;
 }

 public void setService(DownloaderService service1) {
  this.service = service1;
 }

}
