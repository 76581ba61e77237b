/*
 * Drives the found-videos sheet of VideoMainAct under Robolectric. Setup stores one finished
 * download: a file plus a database row with its URL. It sets a download folder and opens the
 * browser on PAGE. It then adds two probed entries for that page to VideoCache and posts event 2
 * for the page. Each test opens the sheet with the video_found button and treats row 0 as the
 * fresh video and row 1 as the finished one. The assertions check the cache entries' enabled
 * flags, the latest toast, DownloadListManager and the activities started from the application.
 */
package com.telnolia.videoligg;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.videodxh.VideoVidAct;
import com.telnolia.videoligg.videodxh.database.LoadVideosTask;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;
import com.telnolia.videoligg.videodxh.download.VideoEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkbox sheet's actions on two videos the probe found: a new one, and one already
 * finished.
 */
public class SheetActionsTest extends AppTestCase {
    /**
     * Used as the typed address, as the URL passed to onPageStarted and as every probed entry's
     * pageUrl.
     */
    private static final String PAGE = "http://127.0.0.1:1/page.html";
    private VideoMainAct activity;
    private VideoCache.CacheEntry fresh;
    private VideoCache.CacheEntry finished;

    private static VideoCache.CacheEntry probed(String name) {
        VideoCache.CacheEntry entry = new VideoCache.CacheEntry();
        entry.url = "http://127.0.0.1:1/" + name + ".mp4";
        entry.title = name;
        entry.extension = "mp4";
        entry.size = "2048";
        entry.pageUrl = PAGE;
        VideoCache.addEntry(entry);
        return entry;
    }

    @Before
    public void openBrowserOnAPageWithTwoVideos() throws Exception {
        // A one-byte file gives the finished row a path that exists on disk.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "done.mp4");
        Files.write(file.toPath(), new byte[]{1});
        VideoEntry row = new VideoEntry();
        row.setUrl("http://127.0.0.1:1/done.mp4");
        row.setPath(file.getPath());
        final VideoDatabase database = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.insertVideo(row);
        // Loads the stored rows in the background; setup drains the serial tasks and then waits
        // until the database lists exactly this one row before going on.
        new LoadVideosTask(RuntimeEnvironment.getApplication()).execute();
        awaitSerialTasks();
        await(() -> database.getVideos().size() == 1);
        // Points downloads at a folder under the app's files dir, so downloads started by the
        // tests target app storage.
        new DownloadConfig(RuntimeEnvironment.getApplication()).setDownloadFolder(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads").getPath());

        activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        BrowseTest.type(activity, PAGE);
        // Fires onPageStarted for PAGE by hand through the shadow's WebViewClient, as a load of
        // PAGE would, before the entries are added.
        shadowOf(BrowseTest.webView(activity)).getWebViewClient().onPageStarted(BrowseTest.webView(activity), PAGE, null);
        fresh = probed("fresh");
        finished = probed("done");
        // Posted only after both entries are in the cache.
        VideoBroAct.postEvent(2, PAGE);
        idle();
    }

    /**
     * Clicks the found-videos button and returns the view of the dialog fragment tagged "videos".
     * It is called again after a download button is clicked, to get the sheet back.
     */
    private View openSheet() {
        activity.findViewById(R.id.video_found).performClick();
        idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("videos")).getView();
    }

    /**
     * getView with a null convertView builds a new row view on each call, so a row must be fetched
     * again after the sheet changes.
     */
    private static View row(View sheet, int position) {
        ListView list = (ListView) sheet.findViewById(R.id.video_download_list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void rowsCheckAllAndTheSelectionRule() {
        View sheet = openSheet();
        View newRow = row(sheet, 0);
        View doneRow = row(sheet, 1);
        // The new video starts checked; the finished one hides its checkbox and shows re-download
        // instead.
        assertTrue(((CheckBox) newRow.findViewById(R.id.video_checkbox)).isChecked());
        assertEquals(View.GONE, doneRow.findViewById(R.id.video_checkbox).getVisibility());
        assertEquals(View.VISIBLE, doneRow.findViewById(R.id.video_re_download).getVisibility());

        // Clicking the row toggles its entry's enabled flag off, leaving nothing selected.
        // Download then only shows the toast and queues nothing.
        newRow.performClick();
        assertFalse(fresh.enabled);
        sheet.findViewById(R.id.video_download).performClick();
        idle();
        assertEquals("Please select at least one video", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DownloadListManager.getInstance().getCount());

        sheet = openSheet();
        // Check-all enables only the entry not yet downloaded, so fast download queues just the
        // fresh video.
        sheet.findViewById(R.id.video_check_all).performClick();
        assertTrue(fresh.enabled);
        assertFalse(finished.enabled);
        sheet.findViewById(R.id.video_fast_download).performClick();
        idle();
        assertEquals(1, DownloadListManager.getInstance().getCount());
        assertTrue(DownloadListManager.getInstance().entries.get(0).getName().startsWith("fresh"));
    }

    @Test
    public void aVideoBothDownloadingAndFinishedCountsOnceSoTheNewOneCanBeDownloaded() {
        // With the finished video also in the download list, the download bar must still show,
        // because the fresh video is still new.
        DownloadListManager.getInstance().createEntry(finished, new DownloadConfig(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, openSheet().findViewById(R.id.video_ll_download).getVisibility());
    }

    @Test
    public void playOpensThePlayerOrTheDownloadsScreenAndReDownloadStartsAgain() {
        // Play on the finished row starts VideoVidAct with index 0 of the finished list.
        row(openSheet(), 1).findViewById(R.id.video_view).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoVidAct.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("this_is_cur_video", -1));

        // Re-download removes the finished row from the database and queues its URL again.
        row(openSheet(), 1).findViewById(R.id.video_re_download).performClick();
        idle();
        assertTrue(VideoDatabase.getInstance(activity).getVideos().isEmpty());
        assertEquals(finished.url, DownloadListManager.getInstance().entries.get(0).getUrl());

        // Once the row is no longer finished, the same play button opens VideoFilesAct on pager
        // page 0 instead of the player.
        row(openSheet(), 1).findViewById(R.id.video_view).performClick();
        Intent downloads = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoFilesAct.class.getName(), downloads.getComponent().getClassName());
        assertEquals(0, downloads.getIntExtra("position_viewpager", -1));
    }
}
