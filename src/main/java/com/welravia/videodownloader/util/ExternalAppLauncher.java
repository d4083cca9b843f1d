package com.welravia.videodownloader.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Intent plumbing for hopping out to other apps.
 */
public class ExternalAppLauncher {

    /**
     * Build and launch an intent at {@code className} inside {@code packageName},
     * carrying {@code url} as both the data URI and an extra under {@code externalIntentExtra}.
     */
    public static void launchExternalApp(Context context, String packageName, String className, String url,
                                         String externalIntentExtra) {
        Intent intent = new Intent();
        // The component is named explicitly, so startActivity throws ActivityNotFoundException if
        // that class is not installed.
        intent.setClassName(packageName, className);
        intent.setData(Uri.parse(url));
        intent.putExtra(externalIntentExtra, url);
        context.startActivity(intent);
    }

    /**
     * Whether {@code packageName} is installed, by probing {@code getPackageInfo}.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any failure, including a package that is not found, counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Hand a raw URI to the system. */
    public static void openUri(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only the view action and the data URI are set; no component is chosen here.
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
