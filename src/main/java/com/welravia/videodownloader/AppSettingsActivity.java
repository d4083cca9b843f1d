package com.welravia.videodownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.fastvideo.hdvideodownloader.R;
import com.nononsenseapps.filepicker.Utils;
import com.welravia.downloaderlib.config.DownloadPrefs;
import com.welravia.downloaderlib.config.FileHelper;
import com.welravia.videodownloader.util.PlayerSettings;

/**
 * The settings screen (R.xml.pref_settings, default preferences). The download folder comes from
 * the folder picker; any change clears PlayerSettings' cache so the player reads it again.
 */
public class AppSettingsActivity extends AppCompatPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference downloadLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);
        downloadLocation = findPreference("download_location");
        downloadLocation.setSummary(DownloadPrefs.getDownloadLocation());
        downloadLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FileHelper.showFolderPicker(AppSettingsActivity.this, 101);
                return true;
            }
        });
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            String path = Utils.getFileForUri(data.getData()).getAbsolutePath();
            DownloadPrefs.setDownloadLocation(path);
            downloadLocation.setSummary(path);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        PlayerSettings.clearCache();
    }
}
