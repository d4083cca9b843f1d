/*
 * Returns the on-screen navigation bar height in pixels, read from Android's framework dimension
 * resources. It returns -1 when the device reports a permanent menu key or a back key, when the
 * resource name is not found, or on any exception. isLargeScreen decides which resource name is
 * looked up in landscape.
 */
package com.welravia.videodownloader.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Utilities for reading the on-screen navigation-bar height.
 *
 * <p>The returned value is {@code -1} when the device has hardware keys or on any failure.</p>
 */
public class NavigationBarUtils {

    public static int getNavigationBarHeight(Context context) {
        try {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Either hardware key is enough to skip the lookup and report -1.
            if (hasMenuKey || hasBackKey) {
                return -1;
            }
            Resources resources = context.getResources();
            int orientation = resources.getConfiguration().orientation;
            int resourceId;
            // In landscape, large screens read navigation_bar_height_landscape and other screens
            // read navigation_bar_width. In portrait both read navigation_bar_height.
            if (isLargeScreen(context)) {
                resourceId = resources.getIdentifier(
                        orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height"
                                : "navigation_bar_height_landscape",
                        "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(
                        orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height"
                                : "navigation_bar_width",
                        "dimen", "android");
            }
            // getIdentifier returns 0 when no resource by that name exists, so only positive ids
            // are resolved.
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
            return -1;
        } catch (Exception ex) {
            return -1;
        }
    }

    private static boolean isLargeScreen(Context context) {
        // Masks screenLayout down to its size bits, so large and xlarge sizes pass and small and
        // normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
