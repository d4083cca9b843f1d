/*
 * Drives whole downloads inside Robolectric: each test puts byte bodies on a local TestServer,
 * sends a url through SourceProbeThread into a freshly created DownloaderService, polls with
 * waitFor until the task finishes, and compares the saved file byte for byte. The PathListener
 * records the probe's callbacks as strings in events, so tests can check what the probe reported.
 * Restarts are simulated with controller.destroy followed by startService, which reloads saved
 * tasks from the database.
 */
package com.welravia.downloaderlib;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.PathListener;
import com.welravia.downloaderlib.database.VideoDbHelper;
import com.welravia.downloaderlib.entity.DownloadTask;
import com.welravia.downloaderlib.entity.Segment;
import com.welravia.downloaderlib.services.DownloaderService;
import com.welravia.downloaderlib.threads.SourceProbeThread;
import com.welravia.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.welravia.testing.MainLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Downloads probed by SourceProbeThread and run by DownloaderService, from files served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {
    /**
     * The save directory handed to every probe; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Copy-on-write because probe threads append while the test thread reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final PathListener paths = new PathListener() {
        // Failure is recorded with the prefix "open", errors with "error";
        // unreachableUrlOrHtmlMakesNoTask matches on these prefixes.
        public void onDownloadFailed(String path) { events.add("open " + path); }
        public void onError(String msg) { events.add("error " + msg); }
        public void onDownloadStarted() { events.add("started"); }
    };
    private Application app;
    private TestServer server;
    private ServiceController<DownloaderService> controller;
    private DownloaderService service;

    @Before
    public void setUp() throws Exception {
        // Clearing the static singleton makes getInstance build a new helper for this test instead
        // of returning one left from an earlier test.
        Field instance = VideoDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        server = new TestServer();
        startService();
    }

    @After
    public void tearDown() {
        VideoDbHelper.getInstance().close();
        server.close();
    }

    private void startService() throws Exception {
        // create() runs the service's onCreate; the wait on isLoaded lets getAllItems see the
        // saved tasks before any test reads it.
        controller = Robolectric.buildService(DownloaderService.class).create();
        service = controller.get();
        waitFor(service::isLoaded);
    }

    private static byte[] data(int size) {
        byte[] b = new byte[size];
        // Seeding with the size makes bodies repeatable: equal sizes give equal bytes, and the
        // different sizes used here give different bodies.
        new Random(size).nextBytes(b);
        return b;
    }

    /** As DownloadServiceConnection does after the add dialog's OK. */
    private DownloadTask add(String url, int threads) throws Exception {
        // The list size before the probe lets the wait detect the new task.
        int before = service.getAllItems().size();
        SourceProbeThread probe = new SourceProbeThread(dir.getRoot().getPath(), "", url, paths, threads);
        probe.setListener(service);
        probe.start();
        waitFor(() -> service.getAllItems().size() > before);
        // The newest task is expected at the head of the list.
        return service.getAllItems().get(0);
    }

    private static byte[] read(DownloadTask task) throws Exception {
        return Files.readAllBytes(new File(task.getSavePath() + "/" + task.getFileName()).toPath());
    }

    /** How many of this process's file descriptors are open on the task's file. */
    private static long openHandles(DownloadTask task) {
        Path file = Paths.get(task.getSavePath(), task.getFileName());
        // Each /proc/self/fd entry is a link to an open file; entries that can't be read are
        // counted as not matching. This needs a Linux-style /proc.
        try (java.util.stream.Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        } catch (java.io.IOException e) {
            // Rethrown unchecked so the helper can be called inside waitFor lambdas.
            throw new java.io.UncheckedIOException(e);
        }
    }

    private List<String> ranges() {
        List<String> r = new CopyOnWriteArrayList<>();
        // Keeps the first Range value of each request the server saw, in request order.
        server.requestHeaders.forEach(h -> { if (h.containsKey("Range")) r.add(h.get("Range").get(0)); });
        return r;
    }

    @Test
    public void serverIgnoringRangeGivesOneFile() throws Exception {
        // The server answers without ranges, so the four requested threads still give one plain
        // file saved directly in the root with no segments.
        byte[] body = data(90_000);
        server.put("/v/clip.mp4", body, "video/mp4");
        DownloadTask task = add(server.url("/v/clip.mp4"), 4);
        waitFor(task::isFinished);
        assertEquals(new File(dir.getRoot(), "clip.mp4").getPath(), task.getSavePath() + "/" + task.getFileName());
        assertArrayEquals(body, read(task));
        assertTrue(task.getSegments().isEmpty());
        assertTrue(events.contains("started"));
        // The notification is looked up by tag "NewDownload" and the task id cut to int.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("NewDownload", (int) task.getTaskId());
        assertEquals("Finished Download.", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void partialContentIsSplitIntoSegments() throws Exception {
        server.ranges = true;
        byte[] body = data(1_200_000);
        server.put("/v/big.mp4", body, "video/mp4");
        DownloadTask task = add(server.url("/v/big.mp4"), 3);
        waitFor(task::isFinished);
        // The ranged download is expected to save into a "video" folder under the root.
        assertEquals(new File(dir.getRoot(), "video").getPath(), task.getSavePath());
        assertArrayEquals(body, read(task));
        // Blocks are 524,288 bytes: 1,200,000 bytes give two full blocks and a last one of 151,424
        // bytes, 1048576-1199999.
        assertTrue(ranges().containsAll(List.of("bytes=0-524287", "bytes=524288-1048575", "bytes=1048576-1199999")));
        // A finished task stays in the list and has no percent text.
        assertTrue(service.getAllItems().contains(task) && task.getPercentText() == null);
    }

    @Test
    public void pauseFromNotificationThenResume() throws Exception {
        server.ranges = true;
        // Slowing each chunk keeps the transfer running long enough for the pause to land
        // mid-download.
        server.delayMillisPerChunk = 40;
        byte[] body = data(300_000); // every chunk of 4096 bytes is a new percent
        server.put("/v/slow.mp4", body, "video/mp4");
        server.put("/v/other.mp4", body, "video/mp4");
        DownloadTask task = add(server.url("/v/slow.mp4"), 2);
        DownloadTask other = add(server.url("/v/other.mp4"), 1); // its own notification: the older one still pauses its own task
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification("NewDownload", (int) task.getTaskId()) != null
                && shadowOf(nm).getNotification("NewDownload", (int) other.getTaskId()) != null);
        Notification progress = shadowOf(nm).getNotification("NewDownload", (int) task.getTaskId());
        // Text starting with "null" would mean a null value was concatenated into the progress
        // line.
        assertFalse(String.valueOf(progress.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("null"));
        // The first action's PendingIntent is replayed as a start command, as a tap on it would
        // deliver.
        Intent pause = shadowOf(progress.actions[0].actionIntent).getSavedIntent();
        controller.withIntent(pause).startCommand(0, 1);
        assertTrue(task.isPaused());
        assertFalse(other.isPaused());
        // Once the workers have stopped, the task reports "Paused" and its notification is gone.
        waitFor(() -> task.countAliveWorkers() == 0);
        assertFalse(task.isFinished());
        assertEquals("Paused", task.getStatus());
        assertNull(shadowOf(nm).getNotification("NewDownload", (int) task.getTaskId()));

        server.delayMillisPerChunk = 0;
        assertTrue(task.startDownload());
        waitFor(() -> task.isFinished() && other.isFinished());
        assertArrayEquals(body, read(task));
        // the interrupted block went on from where it stopped, it was not fetched again from its start (one
        // start for each of the two files)
        assertEquals(2, ranges().stream().filter(r -> r.startsWith("bytes=0-")).count());
    }

    @Test
    public void savedTaskComesBackAfterRestart() throws Exception {
        server.ranges = true;
        server.delayMillisPerChunk = 20;
        byte[] body = data(1_100_000);
        server.put("/v/kept.mp4", body, "video/mp4");
        DownloadTask task = add(server.url("/v/kept.mp4"), 2);
        // Pausing only after more than 5 percent makes sure saved progress exists to reload.
        waitFor(() -> task.getProgress() > 5);
        task.pause();
        waitFor(() -> task.countAliveWorkers() == 0);
        // Destroying the service only after the workers stop leaves the stored state final.
        controller.destroy();

        server.delayMillisPerChunk = 0;
        startService();
        assertEquals(1, service.getAllItems().size());
        DownloadTask loaded = service.getAllItems().get(0);
        // The reloaded task is a new object built from the database, with the same id, still
        // paused and keeping its progress.
        assertNotSame(task, loaded);
        assertEquals(task.getTaskId(), loaded.getTaskId());
        assertTrue(loaded.isPaused() && !loaded.isFinished() && loaded.getProgress() > 5);
        assertTrue(loaded.startDownload());
        // The reloaded task is linked back to the service as its callback.
        loaded.setCallback(service);
        waitFor(() -> loaded.isFinished() && loaded.countAliveWorkers() == 0);
        assertArrayEquals(body, read(loaded));

        controller.destroy(); // read back, a finished task still has no percent text
        startService();
        DownloadTask done = service.getAllItems().get(0);
        assertTrue(done.isFinished() && done.getPercentText() == null);
        done.cancel(); // the list's delete: the row goes, the file stays
        controller.destroy();
        startService();
        // After cancel and a restart the list is empty while the file on disk still matches.
        assertTrue(service.getAllItems().isEmpty());
        assertArrayEquals(body, read(loaded));
    }

    @Test
    public void waitsForNetworkAndResumesWhenItIsBack() throws Exception {
        server.ranges = true;
        byte[] body = data(600_000);
        server.put("/v/net.mp4", body, "video/mp4");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the task ends up waiting with no live workers.
        shadowOf(cm).setActiveNetworkInfo(null);
        DownloadTask task = add(server.url("/v/net.mp4"), 1);
        waitFor(() -> task.isWaiting() && task.countAliveWorkers() == 0);
        assertFalse(task.isFinished());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The broadcast reaches the service's receiver, which starts the service with the network
        // extra set; the test replays that intent as a start command.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started.getBooleanExtra("DownloaderService.NETWORK_AVAIABLE", false));
        controller.withIntent(started).startCommand(0, 2);
        waitFor(task::isFinished);
        assertArrayEquals(body, read(task));

        controller.destroy(); // its receiver goes with it
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // No start after destroy shows the receiver was unregistered with the service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void droppedTransferWaitsWithItsFileClosedThenResumes() throws Exception {
        byte[] body = data(200_000);
        server.put("/v/drop.mp4", body, "video/mp4");
        // The server cuts the connection after 50,000 bytes, so the task must stop and wait.
        server.dropAfter = 50_000;
        DownloadTask task = add(server.url("/v/drop.mp4"), 1); // chunked, so of unknown length: one connection
        waitFor(task::isWaiting);
        // The task's file must be closed while it waits, before the resume is sent.
        waitFor(() -> openHandles(task) == 0);
        server.dropAfter = 0;
        // The network-available extra is sent directly instead of through a broadcast.
        controller.withIntent(new Intent().putExtra("DownloaderService.NETWORK_AVAIABLE", true)).startCommand(0, 2);
        waitFor(task::isFinished);
        assertArrayEquals(body, read(task));
    }

    @Test
    public void downloadsPastTheLimitWaitTheirTurn() throws Exception {
        // The limit is stored as the string "1", allowing one running download.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("list_pref_max_simultaneous_downloads", "1").commit();
        // A second server lets b and c be slowed separately from a.
        TestServer other = new TestServer();
        try {
            server.delayMillisPerChunk = 100;
            byte[] first = data(400_000), second = data(70_000), third = data(50_000);
            server.put("/a.mp4", first, "video/mp4");
            other.put("/b.mp4", second, "video/mp4");
            other.put("/c.mp4", third, "video/mp4");
            DownloadTask a = add(server.url("/a.mp4"), 1);
            DownloadTask b = add(other.url("/b.mp4"), 1);
            DownloadTask c = add(other.url("/c.mp4"), 1);
            // With a slow, b and c are queued as "Waiting..." with no progress.
            assertFalse(a.isFinished());
            assertEquals("Waiting...", b.getStatus());
            assertEquals("Waiting...", c.getStatus());
            assertEquals(0, b.getProgress());
            // Speeding a while slowing b means b can only start once a finishes, which the next
            // assert checks.
            other.delayMillisPerChunk = 100;
            server.delayMillisPerChunk = 0;
            waitFor(() -> !"Waiting...".equals(b.getStatus())); // "Downloading", then its speed after a second
            assertTrue(a.isFinished());
            // c keeps waiting while the slowed b holds the only slot.
            assertEquals("Waiting...", c.getStatus());
            other.delayMillisPerChunk = 0;
            waitFor(c::isFinished);
            assertTrue(b.isFinished());
            assertArrayEquals(first, read(a));
            assertArrayEquals(second, read(b));
            assertArrayEquals(third, read(c));

            // saved unfinished tasks past the limit: at a restart one resumes, the other waits
            server.delayMillisPerChunk = 100;
            // These tasks are saved straight to the database with empty segment lists and empty
            // files, not through a probe.
            for (String name : List.of("d.mp4", "e.mp4")) {
                server.put("/" + name, second, "video/mp4");
                new File(dir.getRoot(), name).createNewFile();
                DownloadUtils.saveDownload(new DownloadTask(new LinkedList<Segment>(), server.url("/" + name),
                        dir.getRoot().getPath(), name, 1, second.length, true, "video/mp4"));
            }
            controller.destroy();
            startService();
            // The two saved tasks are expected at the head of the reloaded list; with the limit
            // still 1, the first resumes and the second waits.
            List<DownloadTask> saved = service.getAllItems().subList(0, 2);
            assertNotEquals("Waiting...", saved.get(0).getStatus());
            assertEquals("Waiting...", saved.get(1).getStatus());
            server.delayMillisPerChunk = 0;
            waitFor(() -> saved.get(0).isFinished() && saved.get(1).isFinished());
            assertArrayEquals(second, read(saved.get(1)));
        } finally {
            other.close();
        }
    }

    @Test
    public void unreachableUrlOrHtmlMakesNoTask() throws Exception {
        server.put("/page.html", "<html><body>no video</body></html>", "text/html");
        String page = server.url("/page.html");
        String closed = "http://127.0.0.1:1/x.mp4";
        for (String url : List.of(page, closed)) {
            SourceProbeThread probe = new SourceProbeThread(dir.getRoot().getPath(), "", url, paths, 2);
            probe.setListener(service);
            probe.start();
        }
        waitFor(() -> events.size() == 2);
        // The page gives an "error" event and the closed port an "open" event, both carrying the
        // url.
        assertTrue(events.containsAll(List.of("error " + page, "open " + closed)));
        assertTrue(service.getAllItems().isEmpty());
    }
}
