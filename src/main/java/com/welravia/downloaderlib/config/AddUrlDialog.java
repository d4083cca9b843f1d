/*
 * Builds and shows a dialog that collects a download's URL, file name, folder and thread count.
 * When OK is pressed with a non-empty URL, it passes those values to the listener. Editing the
 * URL, or passing a default one, refills the file name from the URL's last path segment. The
 * folder field starts at the saved location, and its edit button opens the folder picker with
 * request code 101, whose result arrives in the activity's onActivityResult rather than here. The
 * returned dialog is already showing.
 */
package com.welravia.downloaderlib.config;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fastvideo.hdvideodownloader.R;

import java.net.URLDecoder;

public class AddUrlDialog {

	public static android.support.v7.app.AlertDialog showAddUrlDialog(final Activity activity,
			final DownloadRequestListener requestListener, String defaultUrl) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_url, null);

		final EditText editUrl = (EditText) dialogView.findViewById(R.id.url);
		final EditText editName = (EditText) dialogView
				.findViewById(R.id.file_name);
		final TextView editThreadCount = (TextView) dialogView
				.findViewById(R.id.threads_count);
		SeekBar threadCountSlider = (SeekBar) dialogView
				.findViewById(R.id.threads);
		Toolbar actionBar = (Toolbar) dialogView.findViewById(R.id.toolbar);
		final EditText editLocation = (EditText) dialogView
				.findViewById(R.id.download_location);
		ImageButton editLocationBtn = (ImageButton) dialogView
				.findViewById(R.id.dialog_img_btn_edit_location);
		editLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 101 identifies the picked folder when the activity receives the
				// picker result.
				FileHelper.showFolderPicker(activity, 101);
			}
		});

		editLocation.setText(DownloadPrefs.getDownloadLocation());

		threadCountSlider
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress starts at zero, so the label shows one more: progress 3 reads
						// as 4 threads.
						editThreadCount.setText(String.valueOf(progress + 1));
					}
				});
		int preferredThreadCount = DownloadPrefs.getDownloadingThreadCount();
		// Stored counts start at one, so a preference of 4 sets progress 3. The label is also set
		// directly below, because setProgress fires no callback when the value does not change.
		threadCountSlider.setProgress(preferredThreadCount - 1);
		editThreadCount
				.setText(String.valueOf(preferredThreadCount));

		editUrl.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String url = editUrl.getText().toString().trim();
				if (!url.equals("")) {
					int slashIndex = url.lastIndexOf("/");
					// A URL with no slash, or only one at index zero, leaves the name field as it
					// was. A URL ending in a slash clears the field.
					if (slashIndex > 0) {
						String name = "";
						// the file name ends at the query string, if there is one
						int atIndex = url.lastIndexOf("?");
						if( atIndex < slashIndex ) {
							atIndex = url.length();
						}
							name = url.substring(slashIndex + 1, atIndex);
						
						try {
							// If decoding fails, the undecoded segment is kept.
							name = URLDecoder.decode(name, "UTF-8");
						} catch (Exception e) {
						}

						editName.setText(name);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Set after the watcher is attached, so the default URL also fills in the file name.
		if (defaultUrl != null) {
			editUrl.setText(defaultUrl);
		}

		actionBar.setTitle(R.string.add);

		android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(activity)
				.setCancelable(true).setView(dialogView)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String downloadLocation = editLocation.getText()
								.toString();
						String fileName = editName.getText().toString();
						String url = editUrl.getText().toString().trim();
						// The count is read from the label rather than the slider, with the stored
						// count passed as the fallback.
						int threadCount = DownloadUtils.parseIntOrDefault(
								editThreadCount.getText(), DownloadPrefs.getDownloadingThreadCount());
						// An empty URL only shows a message, and the listener is not called.
						if (url.isEmpty()) {
							Toast.makeText(activity, R.string.msg_empty_url,
									Toast.LENGTH_SHORT).show();
						} else {
							requestListener.onDownloadConfirmed(
									downloadLocation, fileName, url,
									threadCount);
						}
					}
				}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
		dialog.show();
		return dialog;
	}

}
