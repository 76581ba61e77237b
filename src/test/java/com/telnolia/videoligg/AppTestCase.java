package com.telnolia.videoligg;

import android.os.AsyncTask;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs the app as a new process would: what the app keeps in static fields is cleared
 * after every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void hostPhone() {
        BrowserHost.hostPhone();
    }

    @After
    public void endProcess() throws Exception {
        // Set to null, so the next getInstance builds a new instance from what is stored.
        clear(VideoDatabase.class, "instance");
        clear(DownloadListManager.class, "instance");
        clear(VideoCache.class, "entriesByPageUrl");
        clear(VideoCache.class, "uniqueUrls");
        VideoCache.entries.clear();
        VideoFileUtils.downloadingCount = 0;
        VideoFileUtils.newFinishedCount = 0;
        // Robolectric drops what is left in the main looper after a test, so FileDownloader's
        // message station would wait for ever for a batch of callbacks it had posted there.
        clear(FileDownloadMessageStation.class, FileDownloadMessageStation.getImpl(), "waitingQueue");
        clear(FileDownloadMessageStation.class, FileDownloadMessageStation.getImpl(), "disposingList");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        clear(type, null, name);
    }

    /**
     * Maps and collections are emptied in place, so final fields keep their object; any other
     * value is set to null. owner is null for static fields.
     */
    private static void clear(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(owner);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else {
            field.set(owner, null);
        }
    }

    /**
     * Waits until the tasks queued so far on AsyncTask's serial executor (LoadVideosTask) ran.
     */
    public static void awaitSerialTasks() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this runs only after every task queued
        // before it. The test fails after thirty seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /**
     * Waits, as a user's later Resume would, until no paused download's connection thread runs.
     */
    public static void awaitPausedDownloadsEnded() throws InterruptedException {
        // Scans every live thread's stack for a frame whose class name ends in
        // DownloadLaunchRunnable.
        await(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .noneMatch(frame -> frame.getClassName().endsWith("DownloadLaunchRunnable")));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background threads work, running what they post to the main looper as the clock goes
     * on, until the condition holds; fails after thirty seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each round moves the looper clock 20 ms and then sleeps 20 ms of real time so other
            // threads can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds in the last round still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
