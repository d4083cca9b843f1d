// Stand-in for OneSignal's OSNotificationOpenResult (SDK 3.x API).
package com.onesignal;

import org.json.JSONObject;

/**
 * Nothing is ever delivered, so none is built.
 */
public class aa {

    // notification
    public Notification a;
    // action
    public Action b;

    /**
     * OSNotification
     */
    public static class Notification {
        // payload
        public Payload d;
    }

    /**
     * OSNotificationPayload
     */
    public static class Payload {
        // additionalData
        public JSONObject f;
    }

    /**
     * OSNotificationAction with its type. The type field a lives here, not in z, so that z.a
     * still names the enum.
     */
    public static class Action extends z {
        // type
        public z.a a;
    }
}
