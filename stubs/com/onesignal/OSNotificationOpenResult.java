// Stand-in for OneSignal's OSNotificationOpenResult (SDK 3.x API).
package com.onesignal;

/**
 * Nothing is ever delivered, so none is built.
 */
public class OSNotificationOpenResult {

    public OSNotification notification;
    public OSNotificationAction action;
}
