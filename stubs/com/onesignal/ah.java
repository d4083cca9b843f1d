// Stand-in for OneSignal (SDK 3.x API).
package com.onesignal;

import android.content.Context;

/**
 * Init keeps the notification-opened handler. There is no push server, so no notification is ever
 * delivered.
 */
public final class ah {

    private static i notificationOpenedHandler;

    private ah() {
    }

    /**
     * startInit
     */
    public static Builder a(Context context) {
        return new Builder();
    }

    /**
     * OneSignal.NotificationOpenedHandler
     */
    public interface i {
        // notificationOpened
        void a(aa result);
    }

    /**
     * OneSignal.Builder
     */
    public static final class Builder {

        private i notificationOpenedHandler;

        Builder() {
        }

        /**
         * setNotificationOpenedHandler
         */
        public Builder a(i handler) {
            notificationOpenedHandler = handler;
            return this;
        }

        /**
         * unsubscribeWhenNotificationsAreDisabled
         */
        public Builder a(boolean unsubscribe) {
            return this;
        }

        /**
         * init
         */
        public void a() {
            ah.notificationOpenedHandler = notificationOpenedHandler;
        }
    }
}
