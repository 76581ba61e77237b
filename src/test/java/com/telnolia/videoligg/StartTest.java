/*
 * Checks start-up work by running VideoBroApp.onCreate a second time, after Robolectric's own
 * start, with data already in place. That data is a legacy bookmarks.dat holding one JSON line and
 * a stored video row whose file exists. After the serial tasks drain, the test expects the
 * bookmark imported, the legacy file deleted, the video loaded, and readers to keep the whole list
 * while reloads run on another thread. The second test relies only on Robolectric's start, which
 * must create bookmarks.db and leave the repository empty.
 */
package com.telnolia.videoligg;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.telnolia.videoligg.data.Bookmark;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.VideoEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void startImportsLegacyBookmarksAndLoadsFinishedVideos() throws Exception {
        final VideoBroApp app = (VideoBroApp) RuntimeEnvironment.getApplication();
        final File legacy = new File(app.getFilesDir(), "bookmarks.dat");
        // One JSON object per line; its title and url must come through as the first bookmark.
        Files.write(legacy.toPath(), "{\"title\":\"Old page\",\"url\":\"http://old.example/\"}\n".getBytes());
        File video = new File(app.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        VideoEntry row = new VideoEntry();
        row.setName("clip.mp4");
        row.setUrl("http://videos.example/clip.mp4");
        row.setPath(video.getPath());
        row.setSize("3");
        final VideoDatabase database = VideoDatabase.getInstance(app);
        database.insertVideo(row);

        // Runs start-up again now that the legacy file and the video row exist.
        app.onCreate();

        awaitSerialTasks();
        // Waits for both the single video to be loaded and the legacy file to be gone after
        // import.
        await(() -> database.getVideos().size() == 1 && !legacy.exists());
        await(() -> !app.bookmarkRepository.getAllBookmarks().isEmpty());
        List<Bookmark> bookmarks = app.bookmarkRepository.getAllBookmarks();
        assertEquals("http://old.example/", bookmarks.get(0).getUrl());
        assertEquals("Old page", bookmarks.get(0).getTitle());
        assertEquals("http://videos.example/clip.mp4", database.getVideos().get(0).getUrl());
        // Readers keep the whole list while it is loaded again.
        Thread reloads = new Thread(() -> {
            // Fifty reloads back to back give the loop below many chances to read the list
            // mid-reload.
            for (int i = 0; i < 50; i++) {
                database.reloadVideos();
            }
        });
        reloads.start();
        // Spins for as long as the reload thread runs; any read that sees other than one video
        // fails the test.
        while (reloads.isAlive()) {
            assertEquals(1, database.getVideos().size());
        }
        assertNotNull(app.userPreferences);
        assertNotNull(VideoBroApp.getAppComponent());
        // Start-up must have given the download library this app as its context.
        assertSame(app, FileDownloadHelper.getAppContext());
    }

    @Test
    public void startWithoutLegacyStoreCreatesTheBookmarkStore() throws Exception {
        final VideoBroApp app = (VideoBroApp) RuntimeEnvironment.getApplication();
        // No onCreate call here: Robolectric's own start must create bookmarks.db.
        await(() -> app.getDatabasePath("bookmarks.db").exists());
        assertTrue(app.bookmarkRepository.getAllBookmarks().isEmpty());
        assertFalse(new File(app.getFilesDir(), "bookmarks.dat").exists());
    }
}
