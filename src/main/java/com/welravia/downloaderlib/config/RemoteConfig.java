/*
 * Keeps a process-wide DownloadInfo parsed from JSON. downloadConfig fetches it from a fixed url
 * and stores the raw text under "players_supported", so later runs can parse it again with
 * loadCachedConfig. Every getter first fills the static config from that stored text if it is
 * still null, and falls back to null or a fixed default when nothing usable is stored.
 * isConfigExpired tells callers when the last successful download is missing or more than an hour
 * old. The open helpers launch the first installed package from a configured list; when none is
 * installed, they show a dialog whose button opens the store base url plus the first package name.
 */
package com.welravia.downloaderlib.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.welravia.downloaderlib.DownloaderPrefs;
import com.welravia.downloaderlib.entity.DownloadInfo;
import com.welravia.downloaderlib.entity.VersionInfo;
import com.welravia.downloaderlib.entity.YoutubeDownloaderInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    /**
     * Null until downloadConfig succeeds or a stored copy parses.
     */
    private static DownloadInfo config;

    public static String getSearchUrlPrefix() {
        try {
            if (config == null) config = loadCachedConfig();
            if (config != null) return config.searchUrlPrefix;
            else return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String appendSearchKey(String keyword) {
        try {
            String key = getDefaultSearchKey();
            if (key != null && !key.isEmpty()) {
                // Appends the default key after a space only when the keyword does not already
                // contain it and SearchUtil.matchesFilter accepts it. A null keyword throws inside
                // the try and comes back unchanged.
                if (!keyword.contains(key) && SearchUtil.matchesFilter(keyword))
                    keyword = keyword + " " + key;
            }
        } catch (Exception e) {

        }
        return keyword;
    }

    public static ArrayList<String> toStringList(JSONArray array) {
        try {
            ArrayList<String> list = new ArrayList<>();
            for (int n = 0; n < array.length(); n++) {
                // Any failing entry makes the whole method return null, so a partial list is never
                // returned.
                list.add(array.getString(n));
            }
            return list;
        } catch (Exception e) {
        }
        return null;
    }

    private static void showInstallDialog(final Activity activity, final String packageName, String title, String body, final String baseUrl) {
        AlertDialog dialog = null;
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            alertDialogBuilder.setTitle(title);
            alertDialogBuilder
                    .setMessage(body)
                    .setCancelable(true)
                    .setPositiveButton("Install App", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + packageName));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                            }
                            dialog.dismiss();
                        }
                    });

            dialog = alertDialogBuilder.create();
            dialog.show();
        }
    }

    public static boolean openWithDownloader(Activity activity, String url) {
        try {
            if (config == null) config = loadCachedConfig();
            if (config != null && config.downloaderPackages != null) {
                return tryOpenWithPackages(activity, config.downloaderPackages, url);
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean openWithPlayer(Activity activity, String savePath, String mimeType) {
        try {
            if (config == null) config = loadCachedConfig();
            if (config != null && config.filePlayers != null) {
                return tryOpenFile(activity, config.filePlayers, mimeType, savePath, null);
            }
        } catch (Exception e) {

        }
        return false;
    }

    private static boolean tryOpenWithPackages(Activity activity, ArrayList<String> packages, String url) {
        // Packages are tried in list order, and the first installed one receives the url. NEW_TASK
        // is set on the intent.
        for (int n = 0; n < packages.size(); n++) {
            String packageName = packages.get(n);
            if (DownloadUtils.isPackageInstalled(packageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(packageName);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return true;
            }
        }
        // When nothing is installed but a store base is configured, true is returned after only
        // showing the dialog. An empty list makes get(0) throw, which openWithDownloader catches
        // and turns into false.
        if (config.storeBaseUrl != null) {
            showInstallDialog(activity, packages.get(0), "New Downloader Required", "Please install new updated downloader to download this file.", config.storeBaseUrl);
            return true;
        }
        return false;
    }

    private static boolean tryOpenFile(Activity activity, ArrayList<String> packages, String mime, String savePath, String default_dwnloader) {
        for (int n = 0; n < packages.size(); n++) {
            String packageName = packages.get(n);
            if (DownloadUtils.isPackageInstalled(packageName)) {
                // The mime type is guessed from the path with FileHelper only when the caller gave
                // none; the only caller passes null for default_dwnloader, so the file branch
                // below is the one taken.
                if (default_dwnloader == null && (mime == null || mime.isEmpty())) {
                    mime = FileHelper.getMimeType(savePath);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(packageName);
                if (default_dwnloader == null) {
                    if (!savePath.startsWith("file:")) {
                        savePath = "file:///" + savePath;
                    }
                    Uri uri = Uri.parse(savePath);
                    intent.setDataAndType(uri, mime);
                } else {
                    intent.setData(Uri.parse(default_dwnloader));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return true;
            }
        }
        if (config.storeBaseUrl != null) {
            showInstallDialog(activity, packages.get(0), config.playerDialogTitle, config.playerDialogMessage, config.storeBaseUrl);
            return true;
        }
        return false;
    }

    private static DownloadInfo parseConfig(String data) throws JSONException {
        JSONObject obj = new JSONObject(data);
        // Every key is optional. Missing lists become null, a bad array becomes null through
        // toStringList, and invalid JSON at the top level or in "update" throws JSONException.
        ArrayList<String> downloaders = obj.has("downloaders") ? toStringList(obj.getJSONArray("downloaders")) : null;
        ArrayList dexPackages = obj.has("dplayers") ? toStringList(obj.getJSONArray("dplayers")) : null;
        ArrayList<String> players = obj.has("pplayers") ? toStringList(obj.getJSONArray("pplayers")) : null;
        ArrayList<String> specialSearchKeys = obj.has("specialsearchkey") ? toStringList(obj.getJSONArray("specialsearchkey")) : null;
        VersionInfo updateInfo = obj.has("update") ? VersionInfo.parseVersion(obj.getJSONObject("update")) : null;
        YoutubeDownloaderInfo youtubeInfo = obj.has("youtube.") ? VersionInfo.parseYoutubeInfo(obj.getJSONObject("youtube.")) : null;
        String mirrorBase = obj.has("mbase") ? obj.getString("mbase") : null;
        String sbase = obj.has("sbase") ? obj.getString("sbase") : null;
        // Without "pltitle" and "pldesc", the player dialog uses the built-in title and message.
        String pltitle = obj.has("pltitle") ? obj.getString("pltitle") : "External player required";
        String pldesc = obj.has("pldesc") ? obj.getString("pldesc") : "The default Video Player in your phone does not support the video codec of the Video File. So Please install the recommended Video Player to smoothly play all the downloaded videos.";
        String dfsearch = obj.has("dfsearch") ? obj.getString("dfsearch") : null;
        String strtoattach = obj.has("strtoattach") ? obj.getString("strtoattach") : null;
        // Defaults to 1 when the key is missing; optInt gives 0 for a value that is not a number.
        int hideinterstitial = obj.has("hideintersial") ? obj.optInt("hideintersial") : 1;
        return new DownloadInfo(dexPackages, players, specialSearchKeys, updateInfo, youtubeInfo, pltitle, pldesc, mirrorBase, sbase, downloaders, dfsearch, strtoattach, hideinterstitial);
    }

    public static YoutubeDownloaderInfo getYoutubeInfo() {
        try {
            if (config == null) config = loadCachedConfig();
            if (config != null) return config.youtubeInfo;
        } catch (Exception e) {
        }
        return null;
    }

    public static int getHideInterstitialFlag() {
        try {
            if (config == null) config = loadCachedConfig();
            if (config != null) return config.hideInterstitial;
        } catch (Exception e) {
        }
        return 1;
    }

    public static boolean isConfigExpired() {
        SharedPreferences prefs = DownloaderPrefs.getPrefs();
        long value = prefs.getLong("CONFIG_DOWNLODED_TIME", -1);
        // Example: saved at time T, the config is expired once now is later than T + 3600000 ms.
        if (value == -1 || (value + (60 * 60 * 1000) < System.currentTimeMillis())) return true;
        else return false;
    }

    public static void downloadConfig() {
        try {
            byte[] data = DownloadUtils.downloadBytes("https://config.example/com.welravia.videodownloader/config.txt");
            if (data != null) {
                SharedPreferences prefs = DownloaderPrefs.getPrefs();
                // The timestamp is written before parsing. So a body that fails to parse still
                // counts as fresh for an hour, while the stored text and config stay as they were,
                // because parseConfig throws before they are replaced.
                prefs.edit().putLong("CONFIG_DOWNLODED_TIME", System.currentTimeMillis()).apply();
                String strData = new String(data);
                DownloadInfo obj = parseConfig(strData);
                DownloaderPrefs.putPref("players_supported", strData);
                config = obj;
            }
        } catch (Exception e) {
        }
    }

    public static DownloadInfo loadCachedConfig() throws JSONException {
        String data = DownloaderPrefs.getPref("players_supported");
        // Parses again on every call; throws JSONException when the stored text is not valid JSON.
        if (data != null && !data.isEmpty()) return parseConfig(data);
        return null;
    }

    public static DownloadInfo getConfig() {
        if (config == null) {
            try {
                // A failure leaves config null, so the next call tries the stored text again.
                config = loadCachedConfig();
            } catch (Exception e) {
            }
        }
        return config;
    }

    public static String getBaseUrl() {
        DownloadInfo conf = getConfig();
        if (conf != null) {
            return conf.baseUrl;
        }
        return null;
    }

    public static ArrayList<String> getSpecialSearchKeys() {
        DownloadInfo conf = getConfig();
        if (conf != null && conf.specialSearchKeys != null) {
            return conf.specialSearchKeys;
        }
        return null;
    }

    public static String getDefaultSearchKey() {
        DownloadInfo conf = getConfig();
        // The literal is returned when there is no config or it has no keyword, so this never
        // returns null.
        if (conf != null && conf.searchKeyword != null) {
            return conf.searchKeyword;
        }
        return "xvideos";
    }
}
