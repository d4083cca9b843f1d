/*
 * Drives the app's screens through their activities under Robolectric: DownloaderMainActivity's
 * tabs and intents, the add-download dialog, AppSettingsActivity, LoginActivity's password set and
 * check, the deletion result from FolderVideoActivity, PrivateBrowserActivity's video finding and
 * the back-press rate prompt. Before each test, the VideoDbHelper singleton is cleared by
 * reflection and a created DownloaderService's binder is registered for bindService. After each
 * test, the password and the PlayerSettings cache are cleared. Screens return data through
 * startActivityForResult, and the tests complete each request by hand with receiveResult, checking
 * the recorded request codes.
 */
package com.welravia.videodownloader.screens;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.adapters.EmbeddedVideoAdapter;
import com.welravia.downloaderlib.database.VideoDbHelper;
import com.welravia.downloaderlib.entity.ResourceInfo;
import com.welravia.downloaderlib.fragments.DownloadListFragment;
import com.welravia.downloaderlib.services.DownloaderService;
import com.welravia.testing.TestServer;
import com.welravia.videodownloader.AppSettingsActivity;
import com.welravia.videodownloader.DownloaderMainActivity;
import com.welravia.videodownloader.FolderVideoActivity;
import com.welravia.videodownloader.LoginActivity;
import com.welravia.videodownloader.PrivateBrowserActivity;
import com.welravia.videodownloader.adapter.VideoAdapter;
import com.welravia.videodownloader.fragment.VideoListFragment;
import com.welravia.videodownloader.util.PlayerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.welravia.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens through their activities: launcher tabs, settings, password, folder results, browser, rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Android hands bindService the service's own binder; Robolectric needs it registered. */
    @Before
    public void bindDownloaderService() throws Exception {
        // Sets the private static field named instance to null so no earlier test's helper is
        // reused; renaming that field breaks this setup.
        Field instance = VideoDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        // onBind(null) is called directly, and its binder is what the shadow hands to any
        // bindService call for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class), service.onBind(null));
    }

    @After
    public void forgetSettings() {
        PlayerSettings.clearPassword();
        PlayerSettings.clearCache();
    }

    private static Fragment shown(DownloaderMainActivity main) {
        // The fragment in main_nav_fragment_holder belongs to the current tab.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);
    }

    private static void layout(View view) {
        // An exact 480 x 2000 measure gives the RecyclerView room to lay out its rows, which
        // getChildAt and findViewHolderForAdapterPosition need.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    @Test
    public void launcherOpensOnVideosAndANotificationOpensTheDownloads() throws Exception {
        ActivityController<DownloaderMainActivity> controller = Robolectric.buildActivity(DownloaderMainActivity.class).setup();
        assertTrue(shown(controller.get()) instanceof VideoListFragment);

        // newIntent delivers the tab extra to an activity that is already running, and idling runs
        // the resulting fragment change.
        controller.newIntent(new Intent().putExtra("INT_EXTRA_CUR_TAB", 2));
        shadowOf(Looper.getMainLooper()).idle();
        DownloadListFragment downloads = (DownloadListFragment) shown(controller.get());
        assertEquals(2, ((TabLayout) controller.get().findViewById(R.id.main_tabs)).getSelectedTabPosition());
        // the bound service's task list (empty) reaches the tab
        waitFor(() -> downloads.getView().findViewById(R.id.no_downloads_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void playerDownloadOpensAPrefilledAddDialogWhoseFolderIsPicked() {
        Intent intent = new Intent().putExtra("newdownload", "http://127.0.0.1:9/media/clip%201.mp4");
        DownloaderMainActivity main = Robolectric.buildActivity(DownloaderMainActivity.class, intent).setup().get();
        assertTrue(shown(main) instanceof DownloadListFragment);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // The file name is taken from the url's last segment with %20 decoded: "clip%201.mp4"
        // becomes "clip 1.mp4".
        assertEquals("clip 1.mp4", ((EditText) add.findViewById(R.id.file_name)).getText().toString());

        add.findViewById(R.id.dialog_img_btn_edit_location).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        Uri picked = Uri.parse("content://com.welravia.videodownloader.provider/root/sdcard/Movies");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked content uri's path after /root, /sdcard/Movies, becomes the download
        // location.
        assertEquals("/sdcard/Movies", ((EditText) add.findViewById(R.id.download_location)).getText().toString());
    }

    @Test
    public void settingChangedIsSeenByThePlayer() {
        // Seek gestures are on by default.
        assertTrue(PlayerSettings.isSeekControl());
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        ((SwitchPreference) settings.findPreference(app.getString(R.string.switch_pref_seek_gesture))).setChecked(false);
        ((ListPreference) settings.findPreference(app.getString(R.string.list_pref_video_screen_orientation))).setValue("2");
        // Idling lets the preference changes reach PlayerSettings before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlayerSettings.isSeekControl());
        assertEquals(2, PlayerSettings.getVideoScreenOrientation());
    }

    /**
     * Fills both fields and submits; confirm is empty when an existing password is being checked.
     */
    private static void enter(Activity login, String password, String confirm) {
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.confirm_password)).setText(confirm);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void passwordIsSetThenCheckedAtLaunch() {
        LoginActivity set = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(set, "secret", "secret");
        // With no password stored, matching fields set one and report LOGIN_PASSWORD_SET.
        assertTrue(shadowOf(set).getResultIntent().getBooleanExtra("LOGIN_PASSWORD_SET", false));

        DownloaderMainActivity main = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        // Once a password exists, the launcher starts the login check with request code 303.
        ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(303, check.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, check.intent).setup().get();
        // The check is case-sensitive: "Secret" sets an error and leaves the screen open.
        enter(login, "Secret", "");
        assertFalse(login.isFinishing());
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        enter(login, "secret", "");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("LOGIN_SUCESSFULL", false));
        shadowOf(main).receiveResult(check.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        // A successful login result keeps the main screen open.
        assertFalse(main.isFinishing());

        DownloaderMainActivity locked = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        shadowOf(locked).receiveResult(shadowOf(locked).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled check finishes the main screen.
        assertTrue(locked.isFinishing());
    }

    @Test
    public void deletionsInAFolderFlowBackToTheFolderList() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "clips");
        dir.mkdirs();
        // Two empty files in one folder on external storage produce a single folder row.
        new File(dir, "a.mp4").createNewFile();
        new File(dir, "b.mp4").createNewFile();
        DownloaderMainActivity main = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        RecyclerView folders = shown(main).getView().findViewById(R.id.list);
        // The folder scan fills the adapter asynchronously.
        waitFor(() -> folders.getAdapter().getItemCount() == 1);
        layout(folders);
        folders.getChildAt(0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // Opening a folder uses request code 201.
        assertEquals(201, open.requestCode);

        FolderVideoActivity folder = Robolectric.buildActivity(FolderVideoActivity.class, open.intent).setup().get();
        RecyclerView videos = folder.findViewById(R.id.list);
        layout(videos);
        ((VideoAdapter.VideoViewHolder) videos.findViewHolderForAdapterPosition(0)).onMenuItemClick(new RoboMenuItem(R.id.popup_action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dir.list().length);
        folder.onBackPressed();
        // Leaving the folder reports RESULT_OK, and its result is passed back to main so the
        // folder list refreshes to "1 Video".
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());

        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(folder).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        layout(folders);
        assertEquals("1 Video", ((TextView) folders.getChildAt(0).findViewById(R.id.item_no_of_videos)).getText().toString());
    }

    @Test
    public void privateBrowserFindsTheVideosOfAServedPage() throws Exception {
        try (TestServer server = new TestServer()) {
            // put returns the server, so the page and the 3000-byte clip are stored in one chain.
            server.put("/page.html", "<html><body><video src=\"" + server.url("/clip.mp4") + "\"></video></body></html>", "text/html")
                    .put("/clip.mp4", new byte[3000], "video/mp4");
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent intent = new Intent(app, PrivateBrowserActivity.class).putExtra(Intent.EXTRA_TEXT, server.url("/page.html"));
            PrivateBrowserActivity browser = Robolectric.buildActivity(PrivateBrowserActivity.class, intent).setup().get();
            WebView web = browser.findViewById(R.id.web);
            assertEquals(server.url("/page.html"), shadowOf(web).getLastLoadedUrl());

            // What the page script of onPageFinished hands to the bridge (Robolectric runs no script).
            String html = new String(new URL(server.url("/page.html")).openStream().readAllBytes(), StandardCharsets.UTF_8);
            Object bridge = shadowOf(web).getJavascriptInterface("HTMLOUT");
            // The bridge method is found by its name and String parameter and made accessible
            // before the call.
            Method store = bridge.getClass().getMethod("storePageVideos", String.class);
            store.setAccessible(true);
            store.invoke(bridge, "<head>" + html + "</head>");
            Field fetcher = PrivateBrowserActivity.class.getDeclaredField("fetchThread");
            fetcher.setAccessible(true);
            // The fetch thread is null when nothing is being fetched; joining for up to 30 s lets
            // its request reach the server.
            Thread fetch = (Thread) fetcher.get(browser);
            if (fetch != null) fetch.join(30000); // a url queued as the fetcher ends is never fetched
            assertTrue(server.requestPaths.contains("/clip.mp4"));

            // The click opens the dialog that lists the found videos.
            browser.onClick(null);
            RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.video_listview);
            List<ResourceInfo> found = ((EmbeddedVideoAdapter) list.getAdapter()).getItems();
            assertEquals(1, found.size());
            assertEquals(server.url("/clip.mp4"), found.get(0).getUrl());
            // The source is filled in asynchronously, and its contentLength must equal the 3000
            // bytes served.
            waitFor(() -> found.get(0).getSource() != null);
            assertEquals(3000, found.get(0).getSource().contentLength);
            assertEquals("Videos", ((Toolbar) ShadowDialog.getLatestDialog().findViewById(R.id.toolbar)).getTitle());
            // The title "Videos" belongs to the dialog's toolbar, not the browser's.
            assertNotEquals("Videos", ((Toolbar) browser.findViewById(R.id.toolbar)).getTitle());
        }
    }

    @Test
    public void leavingTheMainScreenOffersTheRatePrompt() {
        DownloaderMainActivity main = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        main.onBackPressed();
        // The first back press shows the rate prompt instead of finishing.
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(main.isFinishing());
        // Declining finishes the main screen once the looper runs.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        DownloaderMainActivity again = Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
        again.onBackPressed();
        // A second main screen shows no new prompt, so the latest dialog is still the declined
        // one.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
