// Stand-in for OneSignal's OSNotificationPayload (SDK 3.x API).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;
}
