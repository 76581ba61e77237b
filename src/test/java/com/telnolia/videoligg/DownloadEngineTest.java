/*
 * Each test points the download folder at the app's files directory and starts FileDownloader's
 * service through BrowserHost, then creates tasks with start(). start() builds a cache entry,
 * turns it into a list entry and a task, and adds and starts the task in DownloadListManager.
 * Progress is watched by polling the video database, the task status or the notification texts,
 * since downloads run on FileDownloader's threads and report through the main looper that await
 * drives.
 */
package com.telnolia.videoligg;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;
import com.telnolia.videoligg.videodxh.download.VideoEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tasks made by VideoFileUtils download for real through FileDownloader and report to
 * DownloadNotificationListener, which shows their notifications and keeps what finished.
 */
public class DownloadEngineTest extends AppTestCase {
    private DownloadConfig config;

    @Before
    public void hostTheDownloadService() {
        config = new DownloadConfig(RuntimeEnvironment.getApplication());
        config.setDownloadFolder(new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads").getPath());
        // Runs in @Before so the service is up before any test calls start().
        BrowserHost.hostDownloadService();
    }

    /**
     * Also used by DownloadsScreenTest; the page URL names a refused port, and the Referer sent is
     * the video URL itself, as the first test shows.
     */
    static BaseDownloadTask start(String url, String title, DownloadConfig config) {
        VideoCache.CacheEntry found = new VideoCache.CacheEntry();
        found.url = url;
        found.title = title;
        found.extension = "mp4";
        found.pageUrl = "http://127.0.0.1:1/page";
        // createEntry lists the entry, createDownloadTask builds the task from it, and the task is
        // added before it is started; the resume test repeats this order with the same entry.
        BaseDownloadTask task = VideoFileUtils.createDownloadTask(DownloadListManager.getInstance().createEntry(found, config), config);
        DownloadListManager.getInstance().addTask(task);
        DownloadListManager.getInstance().startTask(task);
        return task;
    }

    /**
     * What each notification shows: its title and text lines.
     */
    static List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Applying the notification's RemoteViews inflates real views, so their text can be
            // read.
            View view = notification.contentView.apply(context, new FrameLayout(context));
            // Title and text are joined with a bar, e.g. "Download completed|Clip.mp4".
            texts.add(((TextView) view.findViewById(R.id.video_content_title)).getText() + "|"
                    + ((TextView) view.findViewById(R.id.video_content_text)).getText());
        }
        return texts;
    }

    @Test
    public void aTaskDownloadsWithItsHeadersAndAFinishedVideoIsKept() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/clip.mp4", "video/mp4", new byte[30000]);
            // The cookie is set for the server's origin so the download request can be checked for
            // it.
            CookieManager.getInstance().setCookie(server.url("/"), "session=abc");
            start(server.url("/clip.mp4"), "Clip", config);

            final VideoDatabase database = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
            // A row in the database is the sign that the task finished and was kept.
            await(() -> database.getVideos().size() == 1);
            VideoEntry video = database.getVideos().get(0);
            assertEquals("Clip.mp4", video.getName());
            assertEquals(30000, new File(video.getPath()).length());
            assertEquals("30000", video.getSize());
            // A finished task leaves the in-progress list and raises the new-finished count to 1.
            assertEquals(0, DownloadListManager.getInstance().getCount());
            assertEquals(1, VideoFileUtils.newFinishedCount);
            assertEquals("Finished Clip.mp4", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            // The download's request is the last one the server saw.
            LocalServer.Request download = server.requests.get(server.requests.size() - 1);
            assertEquals("session=abc", download.headers.get("Cookie").get(0));
            assertEquals(server.url("/clip.mp4"), download.headers.get("Referer").get(0));
            assertTrue(notificationTexts().contains("Download completed|Clip.mp4"));
        }
    }

    @Test
    public void aFailingServerOrAMissingWifiEndsInAnErrorNotification() throws Exception {
        try (LocalServer server = new LocalServer()) {
            start(server.url("/missing.mp4"), "Missing", config);
            await(() -> notificationTexts().toString().contains("Download error"));
            // A failed task stays in the in-progress list.
            assertEquals(1, DownloadListManager.getInstance().getCount());

            // Wi-Fi only is set and the network switched to mobile, so the next task is flagged as
            // needing Wi-Fi and ends in error; both failed entries stay listed, giving 2.
            config.setDownloadWifiOnly(true);
            server.serve("/clip.mp4", "video/mp4", new byte[100]);
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            final BaseDownloadTask task = start(server.url("/clip.mp4"), "Clip", config);
            assertTrue(task.isWifiRequired());
            await(() -> task.getStatus() == FileDownloadStatus.error);
            assertEquals(2, DownloadListManager.getInstance().getCount());
        }
    }

    @Test
    public void aPausedDownloadIsStartedAgainAndFinishes() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serveStalled("/big.mp4", "video/mp4", new byte[400000]);
            final BaseDownloadTask task = start(server.url("/big.mp4"), "Big", config);
            // Waiting for some bytes means the pause lands in the middle of the download.
            await(() -> server.isStalled("/big.mp4") && task.getSmallFileSoFarBytes() > 0);
            FileDownloader.getImpl().pause(task.getId());
            await(() -> task.getStatus() == FileDownloadStatus.paused && notificationTexts().toString().contains("Paused"));
            final VideoEntry entry = DownloadListManager.getInstance().entries.get(0);
            server.release("/big.mp4");
            // The resume must wait until the paused task's connection thread has ended.
            awaitPausedDownloadsEnded();

            // A new task is built from the same entry, and the file then holds all 400000 bytes.
            BaseDownloadTask resumed = VideoFileUtils.createDownloadTask(entry, config);
            DownloadListManager.getInstance().addTask(resumed);
            DownloadListManager.getInstance().startTask(resumed);
            final VideoDatabase database = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
            await(() -> database.getVideos().size() == 1);
            assertEquals(400000, new File(entry.getPath()).length());
        }
    }
}
