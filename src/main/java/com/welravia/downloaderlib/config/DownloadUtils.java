/*
 * Static helpers that format sizes, speeds and remaining time, classify urls by their endings,
 * find mounted storage roots, and talk to the network, the disk cache and preferences. Bytes from
 * downloadBytes pass through readAll. loadMeta stores them with saveToCache under
 * getCacheFilePath, so loadCachedBytes can read the same key and tag back. Storage roots come from
 * getExternalStorageRoots on KitKat and later, and from parsing the mount command before that.
 * Preferences hold a first-seen install time that isTimeExpired measures against, and a flag that
 * stays set once any listed package is found. Several helpers take the app context from
 * DownloaderPrefs instead of a parameter.
 */
package com.welravia.downloaderlib.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.DownloaderPrefs;
import com.welravia.downloaderlib.database.VideoDbHelper;
import com.welravia.downloaderlib.database.VideoEntryStore;
import com.welravia.downloaderlib.entity.AppListResponse;
import com.welravia.downloaderlib.entity.DownloadTask;
import com.welravia.downloaderlib.entity.Source;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers of the downloader: icons, text formats, storage roots, installed apps, http bytes,
 * the disk cache, files and saving tasks.
 */
public class DownloadUtils {

    /**
     * Block size used by countBlocks: 524288 bytes is 512 × 1024, so one block is 512 KiB.
     */
    public static final int BLOCK_SIZE = 524288;

    /**
     * Only VIDEO has its own icon; MUSIC, ARCHIVE and UNKNOWN all get the default one.
     */
    public static int getIconResource(FileType type) {
        switch (type) {
            case VIDEO:
                return R.drawable.ic_video_icon;
            default:
                return R.drawable.ic_default_icon;
        }
    }

    /**
     * Falls back to defaultValue when the text is not a plain integer or is null, because toString
     * on null throws inside the try; for example "12" gives 12 and "12a" gives defaultValue.
     */
    public static int parseIntOrDefault(CharSequence original, int defaultValue) {
        int number = defaultValue;
        try {
            number = Integer.parseInt(original.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    public static Drawable loadVectorDrawable(Context context, int idRes) {
        try {
            Drawable icon = AppCompatDrawableManager.get().getDrawable(context, idRes);
            // Before Lollipop the drawable is wrapped with DrawableCompat and mutated, so it can
            // be tinted without changing the state shared with other copies of the same resource.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) icon = android.support.v4.graphics.drawable.DrawableCompat.wrap(icon).mutate();
            return icon;
        } catch (Exception e) {

        }
        // Null when the resource cannot be loaded, so a caller that passes this to an ImageView
        // shows no image.
        return null;
    }

    public static enum FileType {
        VIDEO,
        MUSIC,
        ARCHIVE,
        UNKNOWN
    }

    /**
     * Only the very end of the whole string is compared, and case counts. So "a.mp4?x=1" and
     * "A.MP4" both come out UNKNOWN. A null url throws inside the try, and the method then returns
     * null rather than a type.
     */
    public static FileType detectFileType(String url) {
        FileType ftype = null;
        try {
            if (url.endsWith(".mp3") || url.endsWith(".wav") || url.endsWith(".flac")) {
                ftype = FileType.MUSIC;
            } else if (url.endsWith(".mp4") || url.endsWith(".mpeg") || url.endsWith(".rm") || url.endsWith(".rmvb") || url.endsWith(".flv") || url.endsWith(".webm")) {
                ftype = FileType.VIDEO;
            } else if (url.endsWith(".zip") || url.endsWith(".rar") || url.endsWith(".7z") || url.endsWith(".gz") || url.endsWith("tar") || url.endsWith(".bz")) {
                ftype = FileType.ARCHIVE;
            } else {
                ftype = FileType.UNKNOWN;
            }
        } catch (Exception e) {

        }
        return ftype;
    }

    @SuppressLint("DefaultLocale")
    public static String formatSpeed(float dl_speed) {
        // Each threshold is a power of 1024 and each larger unit divides once more; for example
        // 1536 B/s gives "1.50 kB/s". String.format uses the device locale here, so the decimal
        // mark can be a comma.
        if (dl_speed < 1024) {
            return String.format("%.2f B/s", dl_speed);
        } else {
            if (dl_speed < 1024 * 1024) {
                return String.format("%.2f kB/s", dl_speed / 1024);
            } else {
                if (dl_speed < 1024 * 1024 * 1024) {
                    return String.format("%.2f MB/s", dl_speed / 1024 / 1024);
                } else {
                    return String.format("%.2f GB/s", dl_speed / 1024 / 1024 / 1024);
                }
            }
        }
    }

    /**
     * Example: 3725 s has a remainder of 125, giving "1 hrs 2 mins left", and 7200 gives "2 hrs
     * left". Exactly 3600 takes the minutes branch and gives "60 mins left", and exactly 60 gives
     * "60 secs left".
     */
    public static String formatRemainingTime(int seconds) {
        String result;
        if (seconds > 3600) {
            int modulo = seconds % 3600;
            result = (seconds / 3600) + " hrs ";
            result += (modulo > 0 ? ((modulo / 60) + " mins left") : "left");
        } else if (seconds > 60) {
            result = (seconds / 60) + " mins left";
        } else {
            result = seconds + " secs left";
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long file_size) {
        // Sizes under 1024 print as whole bytes, and negative values such as -1 also land here and
        // print "-1 B". "NA" is reached only if the formatting itself throws.
        if (file_size < 1024) {
            try {
                return String.format("%d B", file_size);
            } catch (Exception e) {
            }
            return "NA";
        } else {
            if (file_size < 1024 * 1024) {
                // The size is cast to float before dividing so the fraction survives; for example
                // 1572864 gives "1.50 MB".
                return String.format("%.2f kB", (float) file_size / 1024);
            } else {
                if (file_size < 1024 * 1024 * 1024) {
                    return String.format("%.2f MB", (float) file_size / 1024 / 1024);
                } else {
                    return String.format("%.2f GB", (float) file_size / 1024 / 1024 / 1024);
                }
            }
        }
    }

    /**
     * Takes the text before the first '/' in input and appends "/" plus that text only when it is
     * made of letters, digits, '_', '.' or '-'. For example, input "videos/a.mp4" with append_to
     * "/sdcard" gives "/sdcard/videos". Input without a '/' makes substring throw, so append_to
     * comes back unchanged. Input that starts with '/' gives an empty segment, which the pattern
     * accepts, so a lone "/" is appended.
     */
    public static String appendFirstSegment(String input, String append_to) {
        if (input != null) {
            try {
                String sub = input.substring(0, input.indexOf("/"));

                Pattern pattern = Pattern.compile("^[a-zA-Z0-9_.-]*$");
                if (pattern.matcher(sub).matches()) {
                    append_to += ("/" + sub);
                }
            } catch (Exception e) {

            }
        }
        return append_to;
    }

    public static String getExtensionWithoutDot(String url, boolean mime_ext) {
        String ext = getExtension(url);
        // Strips the leading dot from getExtension's result; the result is null when the url has
        // no dot at all.
        if (ext != null && ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return ext;
    }

    public static HashSet<String> getExternalStorageRoots(Context context) {
        HashSet<String> roots = new HashSet<>();
        // There is one entry per storage volume. Entries are null for volumes that are not
        // available now.
        File[] externalFilesDirs = context.getExternalFilesDirs("external");

        for (File file : externalFilesDirs) {
            // Skips the primary volume by comparing against getExternalFilesDir, so only secondary
            // volumes such as removable cards are kept.
            if (file == null || file.equals(context.getExternalFilesDir("external"))) {
                continue;
            }
            // The root is the path cut before "/Android/data"; for example
            // "/storage/ABCD-1234/Android/data/pkg/files/external" becomes "/storage/ABCD-1234".
            int index = file.getAbsolutePath().lastIndexOf("/Android/data");
            if (index >= 0) {
                String path = file.getAbsolutePath().substring(0, index);
                try {
                    path = new File(path).getCanonicalPath();
                } catch (IOException e) {
                    // Keep non-canonical path.
                }
                boolean available = false;
                // Only volumes in the MEDIA_MOUNTED state (mounted read-write) are added. Lollipop
                // has Environment.getExternalStorageState(File); older versions go through
                // EnvironmentCompat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(file)))
                        available = true;
                } else {
                    String state = android.support.v4.os.EnvironmentCompat.getStorageState(file);
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        available = true;
                    }
                }

                if (available) {
                    roots.add(path);
                }
            }
        }

        return roots;
    }

    public static void showNetworkError() {
        // With a connection present, the failure is reported as an unknown error; otherwise it is
        // reported as missing network.
        if (isNetworkAvailable()) showToast(R.string.unknown_error);
        else showToast(R.string.no_netwok_error);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // startActivity throws ActivityNotFoundException when no installed app handles the url.
        context.startActivity(intent);
    }

    public static void setTextOrEmpty(TextView view, String text) {
        if (text != null) view.setText(text);
        else view.setText("");
    }

    public static Source fetchFileInfo(String url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Reading a header sends the request. A missing, unparsable or zero length gives a
            // value of 0 or less, so the method falls through and returns null, as it does on any
            // error.
            long content_len = parseContentLength(urlConnection.getHeaderField("content-length"));
            if (content_len > 0) {
                return new Source(urlConnection.getContentType(), formatFileSize(content_len), content_len);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected on every path, including the early return of a
            // Source.
            if (urlConnection != null) urlConnection.disconnect();
        }
        return null;
    }

    public static void showToast(int errtext_res) {
        Context context = DownloaderPrefs.getAppContext();
        Toast toast = Toast.makeText(context, errtext_res, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void setTextOrHide(TextView view, String text) {
        // A null or empty text hides the view with GONE and clears it. Only GONE and VISIBLE are
        // switched, so an INVISIBLE view keeps its visibility.
        if (text != null && !text.isEmpty()) {
            if (view.getVisibility() == View.GONE)
                view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            if (view.getVisibility() == View.VISIBLE)
                view.setVisibility(View.GONE);
            view.setText("");
        }
    }

    public static boolean isNetworkAvailable() {
        // isNetworkConnected counts a null context as connected, so this reports true while the
        // app context is unset.
        return isNetworkConnected(DownloaderPrefs.getAppContext());
    }

    public static long parseContentLength(String contentLen) {
        try {
            if (contentLen != null) {
                // Surrounding spaces are trimmed, so " 42 " gives 42. Null, blank or non-numeric
                // text gives -1.
                contentLen = contentLen.trim();
                return Long.parseLong(contentLen);
            }
        } catch (Exception nfe) {
        }
        return -1;
    }

    public static HashSet<String> getStorageRoots() {
        HashSet<String> mMounts = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mMounts = getExternalStorageRoots(DownloaderPrefs.getAppContext());
        } else {
            mMounts = getMountedVolumes();
        }
        return mMounts;
    }

    public static void markAppsChecked() {
        SharedPreferences prefs = DownloaderPrefs.getPrefs();
        // commit writes the flag synchronously. Nothing in this class clears it, so once it is
        // set, isAnyAppInstalled answers true without checking packages again.
        prefs.edit().putBoolean("checkAppsInstalled", true).commit();
    }

    public static boolean isAnyAppInstalled(String pkgs) {
        try {
            boolean check = DownloaderPrefs.getPrefs().getBoolean("checkAppsInstalled", false);
            if (!check) {
                if (pkgs != null) {
                    // pkgs is a comma-separated list checked in order, and the first installed
                    // package sets the flag. Names are not trimmed, so "a, b" looks up " b". Null
                    // pkgs or any exception gives false.
                    String packages[] = pkgs.split(",");
                    for (String package_name : packages) {
                        if (isPackageInstalledAndMark(package_name)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static HashSet<String> getMountedVolumes() {
        HashSet<String> volumes = new HashSet<String>();
        String mounts = "";
        try {
            // Runs the shell mount command with stderr merged into stdout and waits for it to exit
            // before reading its whole output. If the command fails, mounts stays empty and the
            // returned set is empty.
            ProcessBuilder builder = new ProcessBuilder().command("mount").redirectErrorStream(true);
            Process process = builder.start();
            process.waitFor();
            InputStream inputStream = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                mounts += new String(buffer, 0, read);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] mountsSplit = mounts.split("\n");
        for (String line : mountsSplit) {

            // Lines mentioning "asec" are dropped. A kept line must mention vold, one of the
            // listed file systems, and rw, in that order.
            if (!line.toLowerCase(Locale.US).contains("asec") && line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                String[] pieces = line.split(" ");
                for (String piece : pieces) {
                    // From a line like "/dev/block/vold/179:1 /storage/sdcard1 vfat rw", only
                    // "/storage/sdcard1" is added: it starts with '/' and does not contain "vold".
                    if (piece.startsWith("/") && !piece.toLowerCase(Locale.US).contains("vold"))
                        volumes.add(piece);
                }

            }
        }
        return volumes;
    }

    public static long getInstalledTimeMillis() {
        SharedPreferences prefs = DownloaderPrefs.getPrefs();
        long timeinmills = prefs.getLong("installedTimeInMills", -1);
        // -1 marks "not stored yet". The first call stores the current time, and later calls
        // return that same value.
        if (timeinmills == -1) {
            timeinmills = Calendar.getInstance().getTimeInMillis();
            prefs.edit().putLong("installedTimeInMills", timeinmills).commit();
        }
        return timeinmills;
    }

    public static boolean isTimeExpired(int hours) {
        // True once more than the given hours have passed since the stored install time; zero or
        // negative hours never expire. The first call ever stores "now", so it returns false.
        if (hours > 0) {
            long hourToMillis = hoursToMillis(hours);
            if (Calendar.getInstance().getTimeInMillis() > getInstalledTimeMillis() + hourToMillis) return true;
        }
        return false;
    }

    public static long hoursToMillis(int hours) {
        // The 60L literal makes the whole product a long, so large hour counts don't overflow an
        // int; for example 24 gives 86400000.
        return 60L * 60 * 1000 * hours;
    }

    public static String getExtension(String uri) {
        if (uri.indexOf("?") > -1) {
            uri = uri.substring(0, uri.indexOf("?"));
        }
        if (uri.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = uri.substring(uri.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    public static boolean isPackageInstalledAndMark(String packagename) {
        try {
            PackageManager pm = DownloaderPrefs.getAppContext().getPackageManager();
            // getPackageInfo throws NameNotFoundException for a missing package; that is caught
            // and returned as false. On success the installed-apps flag is also set.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            markAppsChecked();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(String packagename) {
        try {
            PackageManager pm = DownloaderPrefs.getAppContext().getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Blocking GET of the whole body; null on any failure or a non-2xx answer.
     */
    public static byte[] downloadBytes(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 30 seconds: one for connecting and one for each read.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
            // readAll closes the stream, and finally then disconnects the connection.
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static byte[] fetchUrlBytes(String url) {
        return downloadBytes(url);
    }

    /**
     * The cache folder of tag (made if missing) joined with key, any character that is unsafe in
     * a file name replaced by '_'.
     */
    public static String getCacheFilePath(String key, Context ctx, String tag) {
        File root = ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir() : ctx.getCacheDir();
        File dir = new File(root, tag);
        dir.mkdirs();
        return new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_")).getAbsolutePath();
    }

    public static byte[] readFileBytes(File f) {
        try {
            // Null when the file is missing or unreadable; readAll closes the stream either way.
            return readAll(new FileInputStream(f));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context c) {
        // A null context counts as connected.
        if (c == null) return true;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static void saveToCache(String key, byte[] data, String tag) {
        // Null data is skipped, so a failed download never overwrites an existing cache entry.
        // Write failures are swallowed.
        if (data == null) return;
        try {
            FileOutputStream out = new FileOutputStream(getCacheFilePath(key, DownloaderPrefs.getAppContext(), tag));
            out.write(data);
            out.close();
        } catch (Exception ignore) {
        }
    }

    public static byte[] loadCachedBytes(String key, String tag) {
        try {
            File file = new File(getCacheFilePath(key, DownloaderPrefs.getAppContext(), tag));
            // Null when nothing has been saved under this key and tag.
            return file.exists() ? readFileBytes(file) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] bitmapToJpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality is 85 on the 0 to 100 scale.
        b.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * Downloads the plugin list, caches it under its url (tag "appdata") when asked, and parses
     * it; null on failure.
     */
    public static AppListResponse loadMeta(String url, boolean cache) {
        byte[] bytes = downloadBytes(url);
        if (bytes == null) return null;
        // The body is cached after a successful download but before parsing, so a body that fails
        // to parse is still cached.
        if (cache) saveToCache(url, bytes, "appdata");
        try {
            // new String uses the platform default charset, which is UTF-8 on Android.
            return AppListResponse.parse(new String(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the download's file in dir and returns its final name: the given name or the url's,
     * without characters a file name cannot hold, with an extension from mime when it has none,
     * and made unique with "(n)" when a file of that name exists.
     */
    public static String createFile(String dir, String fileName, long contentLength, boolean unique,
                                    String sourceUrl, String mime) throws IOException {
        File folder = new File(dir);
        folder.mkdirs();
        if (fileName == null || fileName.trim().isEmpty()) {
            fileName = getFileNameFromUrl(sourceUrl);
        }
        if (fileName == null || fileName.trim().isEmpty()) {
            fileName = "download";
        }
        // Replaces \ / : * ? " < > | with '_'.
        fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        // lastIndexOf('.') < 1 also treats names that only start with a dot, such as ".hidden", as
        // having no extension.
        if (fileName.lastIndexOf('.') < 1 && mime != null) {
            // Parameters after ';' are dropped first, so "video/mp4; codecs=x" is looked up as
            // "video/mp4".
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime.split(";")[0].trim());
            if (ext != null) fileName += "." + ext;
        }
        File file = new File(folder, fileName);
        if (unique) {
            int dot = fileName.lastIndexOf('.');
            String base = dot > 0 ? fileName.substring(0, dot) : fileName;
            String ext = dot > 0 ? fileName.substring(dot) : "";
            for (int n = 1; file.exists(); n++) {
                file = new File(folder, base + "(" + n + ")" + ext);
            }
        }
        // Without unique, an existing file is kept; createNewFile just returns false and the same
        // name is returned.
        file.createNewFile();
        return file.getName();
    }

    /**
     * Synchronized so that two first saves of one task cannot both insert a row; the task's
     * segment list is locked first, as the segment workers hold it.
     */
    public static void saveDownload(DownloadTask t) {
        try {
            synchronized (t.getSegments()) {
                synchronized (DownloadUtils.class) {
                    // Any exception, including a database error, is swallowed, so a failed save
                    // gives no signal to the caller.
                    VideoEntryStore.saveEntry(t, VideoDbHelper.getInstance().getWritableDatabase());
                }
            }
        } catch (Exception ignore) {
        }
    }

    public static long countBlocks(long len) {
        // Ceiling division: 0 gives 0, 524288 gives 1, and 524289 gives 2.
        return (len + BLOCK_SIZE - 1) / BLOCK_SIZE;
    }

    /**
     * {everything before the last '.', the extension without the dot}, the query left out.
     */
    public static String[] splitFileName(String url) {
        int q = url.indexOf('?');
        if (q > -1) url = url.substring(0, q);
        int dot = url.lastIndexOf('.');
        // Example: "v.mp4?x=1" gives {"v", "mp4"}, and a url with no dot gives {url, ""}. A dot
        // earlier in the path still counts when it is the last one.
        if (dot < 0) return new String[]{url, ""};
        return new String[]{url.substring(0, dot), url.substring(dot + 1)};
    }

    /**
     * The last path segment without its query, url-decoded (the add dialog's rule); null when
     * there is none.
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) return null;
        int slash = url.lastIndexOf('/');
        int q = url.lastIndexOf('?');
        String name = url.substring(slash + 1, q < slash ? url.length() : q);
        try {
            // If decoding fails, the raw segment is kept.
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignore) {
        }
        return name.isEmpty() ? null : name;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KiB chunks until end of stream; finally closes the input even when a read
            // throws.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
