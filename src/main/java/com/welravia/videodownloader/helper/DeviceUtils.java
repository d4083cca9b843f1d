package com.welravia.videodownloader.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.videodownloader.HDVideoPlayerApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Provides helper methods for getting information about the device's capabilities.
 */
public class DeviceUtils {

    /**
     * True on API level 14 and above unless the device model is one of the listed HTC models.
     */
    private static final boolean isFastScanSupported;

    static {
        final HashSet<String> models = new HashSet<String>();

        models.add("HTC One V");
        models.add("HTC One S");
        models.add("HTC One X");
        models.add("HTC One XL");
        // Only the exact Build.MODEL strings in the set are excluded.
        isFastScanSupported = hasIceCreamSandwich() &&
                !models.contains(Build.MODEL);
    }

    /**
     * Compare two integers in sort order.
     *
     * @param int1 An integer.
     * @param int2 Another integer.
     *
     * @return A negative integer, zero, or a positive integer if {@code int1}
     * is less than, equal or greater than {@code int2}.
     */
    public static int compareInts(final int int1, final int int2) {
        // Explicit comparison avoids the overflow that subtracting two ints could cause.
        return int1 < int2 ? -1 : (int1 == int2 ? 0 : 1);
    }

    /**
     * Compare two longs in sort order.
     *
     * @param long1 A long.
     * @param long2 Another long.
     *
     * @return A negative integer, zero, or a positive integer if {@code long1}
     * is less than, equal or greater than {@code long2}.
     */
    public static int compareLongs(final long long1, final long long2) {
        return long1 < long2 ? -1 : (long1 == long2 ? 0 : 1);
    }

    /**
     * Returns the integer represented by the specified string.
     * <br>If parsing the string fails for any reason, the given default
     * value will be returned instead.
     *
     * @param s         A string containing an integer.
     * @param def   A default value.
     *
     * @return The integer represented by the given string or the given default
     * value if the string cannot be parsed.
     *
     * @see Integer#parseInt(String)
     */
    public static int parseIntOrDefault(final String s, int def) {
        try {
            def = Integer.parseInt(s.trim());
        } catch (final Exception ignored) {}

        return def;
    }

    /**
     * Returns the pathname of the file represented by the specified {@code url}.
     *
     * @param url A url.
     *
     * @return The pathname of the file represented by the given {@code url}.
     */
    public static File uriToFile(final String url) {
        return new File(Uri.decode(url).replace("file://", ""));
    }

    /**
     * Returns a formatted string representing the specified time value.
     *
     * @param time A time value.
     *
     * @return A formatted string representing the specified time value.
     */
    public static String formatTime(long time) {
        final boolean negative = time < 0;
        time = Math.abs(time);
        final int seconds = (int) (time / 1000 % 60);
        final int mins = (int) (time / 60000 % 60);

        final long hoursValue = time / 3600000;
        final int hours = (int) hoursValue;

        final DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);

        decimalFormat.applyPattern("00");

        if (hoursValue > 0) {
            return (negative ? "-" : "") + hours + ":" + decimalFormat.format(mins) + ":" + decimalFormat.format(seconds);
        } else {
            return (negative ? "-" : "") + mins + ":" + decimalFormat.format(seconds);
        }
    }

    /**
     * Gets the local IP addresses of the host.
     *
     * @param useIPv4 {@code true} to return IPv4 addresses, {@code false} to return IPv6 addresses.
     *
     * @return The first local IP address of the specified format or an empty string if none has been found.
     */
    public static String getLocalIpAddress(final boolean useIPv4) {
        String ret_val = "";

        try {
            final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (final NetworkInterface network : interfaces) {
                final List<InetAddress> addresses = Collections.list(network.getInetAddresses());

                for (final InetAddress address : addresses) {
                    if (!address.isLoopbackAddress()) {
                        final String addr = address.getHostAddress();
                        // An address without a colon is taken as IPv4.
                        final boolean ipv4 = addr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (ipv4) {
                                return addr;
                            }
                        } else {
                            if (!ipv4) {
                                // The IPv6 zone suffix is dropped, so "fe80::1%wlan0" becomes
                                // "FE80::1".
                                final int zone_index = addr.indexOf('%');

                                if (zone_index < 0) {
                                    return addr.toUpperCase();
                                } else {
                                    return addr.substring(0, zone_index).toUpperCase();
                                }
                            }
                        }
                    }
                }
            }
        } catch (final Exception ignored) {}

        return ret_val;
    }

    /**
     * Shows the popup anchor views inside the given view.
     *
     * @param view A view.
     */
    public static void showPopupAnchor(View view) {
        // findViewById returns null when a view is absent, and the resulting exception is
        // swallowed.
        try {
            view.findViewById(R.id.view_popup_anchor).setVisibility(View.VISIBLE);
            view.findViewById(R.id.img_view_popup).setVisibility(View.VISIBLE);
        } catch (final Exception ignored) {}
    }

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    private static boolean startsWithAny(final String[] checkPrefixes, final String s) {
        boolean ret_val = false;

        for (final String prefix : checkPrefixes) {
            if (s.startsWith(prefix)) {
                ret_val = true;
                break;
            }
        }

        return ret_val;
    }
    public static String[] getCustomPaths(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String paths = prefs.getString("custom_paths", "");

        // Custom paths are stored colon-separated. An empty preference gives an empty array.
        return paths.equals("") ? new String[] {} : paths.split(":");
    }

    public static String getFileName(String path) {
        return uriToFile(path).getName();
    }
    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /*************
     * External storage detection (External microSD/USB)
     *************/

    /**
     * Returns a string array of all the different external storage paths of any type.
     *
     * @param context A context for accessing Android system services and shared preferences.
     *
     * @return A string array of all the different external storage paths of any type.
     */
    public static String[] getAllStoragePaths(final Context context) {
        // The set removes duplicate paths but does not keep their order.
        final HashSet<String> paths = new HashSet<String>();

        // Add the external storage paths found by parsing mount points and the custom paths.
        paths.addAll(Arrays.asList(DeviceUtils.getExternalMountPoints()));
        paths.addAll(Arrays.asList(DeviceUtils.getCustomPaths(context)));

        // Add the storage roots known to the downloader library.
        final HashSet<String> storageRoots = DownloadUtils.getStorageRoots();

        if (storageRoots != null) {
            paths.addAll(storageRoots);
        }

        return paths.toArray(new String[paths.size()]);
    }

    /**
     * Returns true if the given text is not null and does not contain an
     * {@code <html>} tag.
     *
     * @param html HTML text
     *
     * @return true if the text is not null and contains no {@code <html>} tag.
     */
    public static boolean isNotErrorPage(final String html) {
        // Only the exact lowercase "<html>" tag is checked, so "<HTML>" passes.
        return html != null && !html.contains("<html>");
    }

    /**
     * Returns a string array of the primary external storage path followed by
     * the other storage mount points found in /proc/mounts.
     *
     * @return A string array of the storage paths, or {@code null} if
     * /proc/mounts cannot be opened.
     */
    public static String[] getExternalMountPoints() {
        // The mount points
        final ArrayList<String> mounts = new ArrayList<String>();

        // The primary external storage is always first in the result.
        mounts.add(Environment.getExternalStorageDirectory().getPath());

        // The file systems accepted for mount points
        final List<String> fileSystems = Arrays.asList("vfat", "exfat", "sdcardfs", "fuse");

        // The file systems we will ignore
        final List<String> customFileSystems = Arrays.asList("tmpfs");

        final String mountPoints[] = {"/mnt", "/Removable"};
        final String ignoredVolumes[] = {"/mnt/secure", "/mnt/shell", "/mnt/asec", "/mnt/obb", "/mnt/media_rw/extSdCard", "/mnt/media_rw/sdcard", "/storage/emulated"};
        final String loopnameVolumes[] = {"/dev/block/vold", "/dev/fuse", "/mnt/media_rw/extSdCard"};

        // Reads all the mount points and file systems
        final BufferedReader mountPointsFile;

        try {
            mountPointsFile = new BufferedReader(new FileReader("/proc/mounts"));
        } catch (final FileNotFoundException ignored) {
            return null;
        } catch (final IOException ignored) {
            return null;
        } catch (final Throwable e) {
            e.printStackTrace();
            return null;
        }

        // Each line holds the device, the mount point and the file system, separated by spaces.
        // A line that fails to parse is skipped.
        while (true) {
            try {
                final String line = mountPointsFile.readLine();

                if (line == null) {
                    break;
                }

                // A line with fewer than three tokens throws NoSuchElementException, which skips
                // that line.
                final StringTokenizer tokenizer = new StringTokenizer(line, " ");

                final String device = tokenizer.nextToken();
                final String mountPoint = tokenizer.nextToken();
                final String fileSystem = tokenizer.nextToken();

                // Mount points containing "usb" are added here. The contains check below then
                // keeps them from being added twice.
                if (mountPoint != null && mountPoint.contains("usb")) {
                    mounts.add(mountPoint);
                }

                // Any other mount point is added only if it is new, not tmpfs, not under an
                // ignored volume, and backed by a listed device. Its file system must also be
                // accepted, or it must sit under /mnt or /Removable.
                if (mounts.contains(mountPoint) ||
                        customFileSystems.contains(fileSystem) ||
                        startsWithAny(ignoredVolumes, mountPoint) ||
                        !startsWithAny(loopnameVolumes, device) ||
                        (!fileSystems.contains(fileSystem) && !startsWithAny(mountPoints, mountPoint))) {
                    continue;
                }

                mounts.add(mountPoint);
            } catch (final Throwable ignored) {
            }
        }

        String[] ret_val = null;

        try {
            // Put it in an array
            ret_val = new String[mounts.size()];

            for (int i = 0; i < mounts.size(); i++) {
                ret_val[i] = mounts.get(i);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            return ret_val;
        }

        try {
            mountPointsFile.close();
        } catch (final IOException ignored) {}

        return ret_val;
    }
    /**
     * Checks whether the network is connected.
     *
     * @return true if it is connected to a network, false otherwise.
     */
    public static boolean isNetworkConnected() {
        // Needs the application context to be set, and reading network info needs the network
        // state permission.
        Context appContext = HDVideoPlayerApplication.getAppContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
