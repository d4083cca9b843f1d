// Stand-in for OneSignal's OSNotificationAction (SDK 3.x API).
package com.onesignal;

/**
 * It declares no field a, so that z.a names the ActionType enum; the type field is in aa.Action.
 */
public class z {

    // actionID
    public String b;

    /**
     * ActionType
     */
    public enum a {
        Opened, ActionTaken
    }
}
