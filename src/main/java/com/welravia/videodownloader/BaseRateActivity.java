/*
 * Adds a rate-the-app prompt on back press on top of AdBaseActivity, storing state in the "pref"
 * preferences. onCreate increments the "launched" counter until the app is marked rated. Back
 * press shows the dialog instead of leaving unless "rated" is set or the prompt was cancelled in
 * this instance. RATE NOW and NEVER set "rated" permanently, LATER only finishes, and a cancel
 * lets the next back press reach AdBaseActivity.
 */
package com.welravia.videodownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

public abstract class BaseRateActivity extends AdBaseActivity {

    protected boolean ratePromptDismissed;
    private boolean resumed;
    private AlertDialog rateDialog;

    /**
     * The counter starts from a default of 1, so the first launch stores 2, and it stops changing
     * once "rated" is true.
     */
    private void incrementLaunchCount() {

        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);

        if (!prefs.getBoolean("rated", false)) {
            int launchCount = prefs.getInt("launched", 1) + 1;
            // Values at or above this bound are not written, so the stored count never grows past
            // it.
            if (launchCount < 2146483647) {
                prefs.edit().putInt("launched", launchCount).commit();
            }
        }
    }

    /**
     * Returns true also when the dialog is already open, so that back press does not fall through;
     * each successful showing resets "launched" to 1.
     */
    private boolean tryShowRatePrompt() {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);

        boolean shown = false;

        if (!prefs.getBoolean("rated", false)
                && !ratePromptDismissed) {
            shown = showRateDialog();
            if (shown) {
                prefs.edit()
                        .putInt("launched", 1)
                        .commit();
            }
        }

        return shown;
    }

    private boolean showRateDialog() {

        // false here lets onBackPressed continue to the superclass.
        if (!resumed) {
            return false;
        }

        if (rateDialog != null && rateDialog.isShowing()) {
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate APP")
                .setMessage("Please rate and help us to improve this app. Thanks.")
                .setCancelable(true)
                .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        openStoreListing();
                        // openStoreLink marks the app rated only if the store intent started, but
                        // this call marks it even if that failed.
                        markRated();
                    }
                })
                .setNegativeButton("NEVER",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                markRated();
                                finish();
                            }
                        })
                .setNeutralButton("LATER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // LATER leaves "rated" unset, so a new instance of this activity will
                        // prompt again.
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only this instance remembers the cancel; the field is not persisted.
                        ratePromptDismissed = true;
                    }
                });

        builder.setCancelable(true);
        rateDialog = builder.create();
        rateDialog.show();

        return true;
    }

    /**
     * markRated runs only when startActivity did not throw, for example when an activity can
     * handle the URI.
     */
    public void openStoreLink(Context c, String uri) {
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri)));
            markRated();
        } catch (Exception ignore) {
        }
    }

    protected void openStoreListing() {
        // The market scheme with the app's own package opens its store listing.
        openStoreLink(BaseRateActivity.this, "market://details?id=" + getPackageName());
    }

    public void markRated() {
        try {
            SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
            prefs.edit().putBoolean("rated", true).commit();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        if (!tryShowRatePrompt()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        incrementLaunchCount();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }
}
