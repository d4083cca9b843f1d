/*
 * Helpers for file types, choosing a download folder and opening a URI. showFolderPicker either
 * lists storage roots and then launches the directory picker at the chosen root, or launches it
 * directly at the saved download location when no roots are reported. The chosen folder goes back
 * to the calling activity under the given request code.
 */
package com.welravia.downloaderlib.config;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FileHelper {


	/**
	 * Returns null when MimeTypeMap does not know the extension or when any step throws.
	 */
	public static String getMimeType(String fileName) {
		String type = null;
		try {
			String ext = DownloadUtils.getExtensionWithoutDot(fileName, true);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(ext);
		} catch (Exception e) {
		}
		return type;
	}

    public static void showFolderPicker(final Activity activity, final int requestCode) {
        HashSet<String> storageRoots = DownloadUtils.getStorageRoots();
        // A null set from getStorageRoots skips the list, and the picker opens at the saved
        // location.
        if (storageRoots != null) {
            final ArrayList<String> paths = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            // Internal storage goes first in both lists, so label index 0 maps to it.
            String sd1 = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (sd1 != null) {
                paths.add(sd1);
                names.add("Internal Memory");
            }
            Iterator<String> it = storageRoots.iterator();
            int count = 0;
            while (it.hasNext()) {
                String sd2 = it.next();
                // Roots equal to the internal path, ignoring case, are skipped. The others are
                // labelled "External SDCard", "External SDCard 1", "External SDCard 2" and so on.
                // Paths and labels are added together, so a tapped index selects the matching
                // path.
                if (sd1 != null && !sd2.equalsIgnoreCase(sd1)) {
                    paths.add(sd2);
                    names.add("External SDCard" + (count == 0 ? "" : " " + count));
                    count++;
                }
            }
            names.trimToSize();
            // setItems takes a CharSequence array, so the labels are copied into one element by
            // element.
            CharSequence[] cNames = new CharSequence[names.size()];
            String[] nNames = names.toArray(new String[names.size()]);
            for (int i = 0; i < nNames.length; i++) {
                cNames[i] = nNames[i];
            }
            android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(activity);
            b.setItems(cNames, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String path = paths.get(which);
                    launchFilePicker(activity, path, requestCode);
                }
            });
            b.setCancelable(true);
            b.setTitle("Select Memory Drive");
            android.support.v7.app.AlertDialog dlg = b.create();
            dlg.show();
        } else {
            String path = DownloadPrefs.getDownloadLocation();
            launchFilePicker(activity, path, requestCode);
        }
    }

    private static void launchFilePicker(final Activity activity, String path, int requestCode) {
        // The picker runs in single-select directory mode with folder creation allowed, starting
        // at path. Its result reaches the activity's onActivityResult with requestCode.
        Intent i = new Intent(activity, FilePickerActivity.class);

        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
        // pick a directory
        i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_DIR);

        i.putExtra("nononsense.intent.START_PATH", path);

        activity.startActivityForResult(i, requestCode);
    }

    public static void openUri(Context act, String path) {
        // A null context does nothing. Otherwise it starts an intent that carries only the parsed
        // URI as data.
        if (act != null) {
            Uri u = Uri.parse(path);
            Intent i = new Intent();
            i.setData(u);
            act.startActivity(i);
        }
    }

}
