// Stand-in for OneSignal's OSNotification (SDK 3.x API).
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
}
