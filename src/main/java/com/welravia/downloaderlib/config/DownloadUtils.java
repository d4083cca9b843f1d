package com.welravia.downloaderlib.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.DownloaderPrefs;
import com.welravia.downloaderlib.entity.Source;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

public class DownloadUtils {
    public static int getIconResource(FileType type) {
        switch (type) {
            case VIDEO:
                return R.drawable.ic_video_icon;
            default:
                return R.drawable.ic_default_icon;
        }
    }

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
            if (Build.VERSION.SDK_INT < 21) icon = android.support.v4.graphics.drawable.DrawableCompat.wrap(icon).mutate();
            return icon;
        } catch (Exception e) {

        }
        return null;
    }

    public static enum FileType {
        VIDEO,
        MUSIC,
        ARCHIVE,
        UNKNOWN
    }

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
        if (file_size < 1024) {
            try {
                return String.format("%d B", file_size);
            } catch (Exception e) {
            }
            return "NA";
        } else {
            if (file_size < 1024 * 1024) {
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
        if (ext != null && ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return ext;
    }

    public static HashSet<String> getExternalStorageRoots(Context context) {
        HashSet<String> roots = new HashSet<>();
        File[] externalFilesDirs = context.getExternalFilesDirs("external");

        for (File file : externalFilesDirs) {
            if (file == null || file.equals(context.getExternalFilesDir("external"))) {
                continue;
            }
            int index = file.getAbsolutePath().lastIndexOf("/Android/data");
            if (index >= 0) {
                String path = file.getAbsolutePath().substring(0, index);
                try {
                    path = new File(path).getCanonicalPath();
                } catch (IOException e) {
                    // Keep non-canonical path.
                }
                boolean available = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(file)))
                        available = true;
                } else {
                    String state = android.support.v4.os.EnvironmentCompat.getStorageState(file);
                    if ("mounted".equals(state)) {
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
        if (isNetworkAvailable()) showToast(R.string.unknown_error);
        else showToast(R.string.no_netwok_error);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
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
            if (urlConnection != null) urlConnection.disconnect();
        }
        return null;
    }

    public static void showToast(int errtext_res) {
        Context context = DownloaderPrefs.getAppContext();
        Integer errtext = errtext_res;
        Toast toast = Toast.makeText(context, errtext, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void setTextOrHide(TextView view, String text) {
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
        Context context = DownloaderPrefs.getAppContext();
        if (context == null) return true;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public static long parseContentLength(String contentLen) {
        try {
            if (contentLen != null) {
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
        prefs.edit().putBoolean("checkAppsInstalled", true).commit();
    }

    public static boolean isAnyAppInstalled(String pkgs) {
        try {
            boolean check = DownloaderPrefs.getPrefs().getBoolean("checkAppsInstalled", false);
            if (!check) {
                if (pkgs != null) {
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

            if (!line.toLowerCase(Locale.US).contains("asec") && line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                String[] pieces = line.split(" ");
                for (String piece : pieces) {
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
        if (timeinmills == -1) {
            timeinmills = Calendar.getInstance().getTimeInMillis();
            prefs.edit().putLong("installedTimeInMills", timeinmills).commit();
        }
        return timeinmills;
    }

    public static boolean isTimeExpired(int hours) {
        if (hours > 0) {
            long hourToMillis = hoursToMillis(hours);
            if (Calendar.getInstance().getTimeInMillis() > getInstalledTimeMillis() + hourToMillis) return true;
        }
        return false;
    }

    public static long hoursToMillis(int hours) {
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
}
