// Stand-in for OneSignal's OSNotificationAction (SDK 3.x API).
package com.onesignal;

public class OSNotificationAction {

    public ActionType type;
    public String actionID;

    public enum ActionType {
        Opened, ActionTaken
    }
}
