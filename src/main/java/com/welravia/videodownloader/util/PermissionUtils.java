/*
 * Checks and requests WRITE_EXTERNAL_STORAGE through the support library. requestStoragePermission
 * does nothing when the permission is already granted. Otherwise it shows the rationale dialog
 * when the system says one is due, or asks directly. Both paths use request code 1001, which the
 * activity's onRequestPermissionsResult must match.
 */
package com.welravia.videodownloader.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.fastvideo.hdvideodownloader.R;

public class PermissionUtils {

    public static boolean hasStoragePermission(Activity context) {
        int result = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(final Activity context) {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            // Per the Android permission API, this is true after an earlier denial that did not
            // turn on "don't ask again".
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                showPermissionRationale(context);
            } else {
                ActivityCompat.requestPermissions(context, new String[]{permission}, 1001);
            }
        }
    }

    public static void showPermissionRationale(final Activity context) {
        new AlertDialog.Builder(context).setTitle("Please Provide Permission").setMessage(R.string.msg_provide_permission).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            // Choosing no only dismisses the dialog; no request is made, so no permission result
            // callback arrives.
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
