/*
 * Boots the app under Robolectric and walks the chain of screens it opens. parse turns the start
 * system property into a first intent; the loop then builds each activity, lets background work
 * settle, prints its visible text tree and saves a PNG of it. After each screen the next activity
 * it started is resolved to this app's own component, and the walk ends when there is none, when
 * the intent leaves the app, or after four screens. The service's binder is registered before any
 * screen is built, so screens that bind to it get it.
 */
package com.welravia.videodownloader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravia.downloaderlib.services.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a launcher does and prints what the screen shows.
 * -Dstart= empty: the manifest's MAIN/LAUNCHER activity; "view URL": a VIEW intent for URL;
 * "ActivityClass key=value ...": that activity with extras (whole numbers go in as int).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // trim makes a whitespace-only property count as empty, which selects the launcher
        // activity.
        Intent intent = parse(System.getProperty("start", "").trim());
        // Android hands a bound service's binder to its client; Robolectric needs to be told which one.
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        // Once registered, a bindService call naming this component is handed the binder of the
        // service created above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloaderService.class), service.onBind(null));
        // hop caps the walk at four screens, 0 to 3, so screens that start each other cannot loop
        // forever; the PNG files are numbered by hop.
        for (int hop = 0; intent != null && hop < 4; hop++) {
            // asSubclass fails at once if the resolved component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, resume and visible, so its views
            // are laid out before they are printed and drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            System.out.println("== " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
            View root = activity.getWindow().getDecorView();
            print(root, "  ");
            // FileOutputStream does not create folders, so target must already exist.
            writePng(root, "target/start-" + hop + ".png");
            // Only the earliest intent the activity started is followed; any later ones are not.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                System.out.println("-> started " + intent);
                // resolve gives null for intents that leave the app, which ends the loop.
                intent = resolve(intent);
            }
        }
    }

    /**
     * For example, "view" followed by a URI gives an ACTION_VIEW intent; "PlayerActivity a=3 b=x"
     * names com.welravia.videodownloader.PlayerActivity with extra a as int 3 and b as the string
     * "x"; a name with a dot is taken as fully qualified.
     */
    private static Intent parse(String spec) {
        if (spec.isEmpty()) {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            return resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg));
        }
        String[] parts = spec.split("\\s+");
        if (parts[0].equals("view")) {
            return resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])));
        }
        String name = parts[0].contains(".") ? parts[0] : "com.welravia.videodownloader." + parts[0];
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        for (int i = 1; i < parts.length; i++) {
            // Each extra must be key=value; limit 2 keeps any further '=' inside the value.
            String[] kv = parts[i].split("=", 2);
            // "7" and "-12" become int extras; "3.5" or "abc" stay strings.
            if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        return intent;
    }

    /** Finds this app's activity for an intent, or null when it leaves the app. */
    private static Intent resolve(Intent intent) {
        // An explicit component is kept only when it belongs to this app's package.
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()) ? intent : null;
        }
        // Implicit intents are matched against the manifest; the found class is set on the same
        // intent object that is returned.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) return null;
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Lets background loads post their results to the screen. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of running posted main-thread work, then sleeping 100 ms so background
        // threads can post more: about three seconds in all.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void print(View view, String indent) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // RecyclerView children are labelled by child index, their on-screen position, and
            // indented one level further.
            boolean list = view instanceof android.support.v7.widget.RecyclerView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (list) System.out.println(indent + "row " + i + ":");
                print(group.getChildAt(i), list ? indent + "    " : indent);
            }
        }
    }

    private static void writePng(View root, String path) throws Exception {
        // A view never laid out reports 0, and createBitmap rejects a 0 side, so each side is at
        // least 1 pixel.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + path);
    }
}
