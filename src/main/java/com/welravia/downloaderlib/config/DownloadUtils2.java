package com.welravia.downloaderlib.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.MimeTypeMap;

import com.welravia.downloaderlib.DownloaderPrefs;
import com.welravia.downloaderlib.database.VideoDbHelper;
import com.welravia.downloaderlib.database.VideoEntryStore;
import com.welravia.downloaderlib.entity.AppListResponse;
import com.welravia.downloaderlib.entity.DownloadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Static helpers of the downloader: http bytes, the disk cache, files and saving tasks.
 */
public class DownloadUtils2 {

    private static final int BLOCK_SIZE = 524288;

    /**
     * Blocking GET of the whole body; null on any failure or a non-2xx answer.
     */
    public static byte[] downloadBytes(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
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
            return readAll(new FileInputStream(f));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context c) {
        if (c == null) return true;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static void saveToCache(String key, byte[] data, String tag) {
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
            return file.exists() ? readFileBytes(file) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] bitmapToJpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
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
        if (cache) saveToCache(url, bytes, "appdata");
        try {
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
        fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        if (fileName.lastIndexOf('.') < 1 && mime != null) {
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
                synchronized (DownloadUtils2.class) {
                    VideoEntryStore.saveEntry(t, VideoDbHelper.getInstance().getWritableDatabase());
                }
            }
        } catch (Exception ignore) {
        }
    }

    public static long countBlocks(long len) {
        return (len + BLOCK_SIZE - 1) / BLOCK_SIZE;
    }

    /**
     * {everything before the last '.', the extension without the dot}, the query left out.
     */
    public static String[] splitFileName(String url) {
        int q = url.indexOf('?');
        if (q > -1) url = url.substring(0, q);
        int dot = url.lastIndexOf('.');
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
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignore) {
        }
        return name.isEmpty() ? null : name;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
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
