/*
 * Opens VideoFilesAct on page 0 (in-progress rows, ProgressFragment) or page 1 (finished rows,
 * FinishedFragment) and works it by clicking row views, dialog buttons and menu items. The @Before
 * writes a 5000-byte Holiday.mp4 into the download folder, inserts its row into VideoDatabase,
 * loads it with LoadVideosTask and then starts the download service, so every test begins with one
 * finished video. Rows are built by asking a fragment's list adapter for a view, so the tests see
 * what the adapter binds. Running downloads come from DownloadEngineTest.start against a local
 * server, with stalled routes keeping a download in progress.
 */
package com.telnolia.videoligg;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.galbevik.videolib.RateDialogActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.videodxh.VideoVidAct;
import com.telnolia.videoligg.videodxh.database.LoadVideosTask;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;
import com.telnolia.videoligg.videodxh.download.VideoEntry;
import com.telnolia.videoligg.videodxh.lists.FinishedFragment;
import com.telnolia.videoligg.videodxh.lists.ProgressFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsScreenTest extends AppTestCase {
    private DownloadConfig config;
    private File folder;
    private VideoDatabase database;

    @Before
    public void aFinishedVideo() throws Exception {
        config = new DownloadConfig(RuntimeEnvironment.getApplication());
        folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
        // The folder must exist before the file is written into it.
        folder.mkdirs();
        config.setDownloadFolder(folder.getPath());
        File file = new File(folder, "Holiday.mp4");
        Files.write(file.toPath(), new byte[5000]);
        VideoEntry row = new VideoEntry();
        row.setName("Holiday.mp4");
        row.setUrl("http://127.0.0.1:1/holiday.mp4");
        row.setPath(file.getPath());
        row.setPage("http://127.0.0.1:1/holiday.html");
        row.setSize("5000");
        database = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.insertVideo(row);
        // LoadVideosTask runs on AsyncTask's serial executor; awaitSerialTasks waits for it, and
        // await then runs what it posted to the main looper before the list is checked.
        new LoadVideosTask(RuntimeEnvironment.getApplication()).execute();
        awaitSerialTasks();
        await(() -> database.getVideos().size() == 1);
        BrowserHost.hostDownloadService();
    }

    /**
     * The position extra picks the page the screen opens on.
     */
    private static VideoFilesAct open(int position) {
        return Robolectric.buildActivity(VideoFilesAct.class, new Intent().putExtra("position_viewpager", position)).setup().get();
    }

    private static View row(Activity activity, Class<? extends Fragment> page, int position) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                // The list is expected as the second child (index 1) of the fragment's root view;
                // another layout order would break the cast.
                ListView list = (ListView) ((android.view.ViewGroup) fragment.getView()).getChildAt(1);
                // A null convertView makes the adapter build a fresh row for the position.
                return list.getAdapter().getView(position, null, list);
            }
        }
        // Reached when no fragment of the wanted page is attached to the activity.
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens the menu of the first finished row; the dialog returned is the latest one shown.
     */
    private static Dialog menu(Activity activity) {
        row(activity, FinishedFragment.class, 0).findViewById(R.id.video_menu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void progressRowsStartPauseDeleteAndGoToTheirWebsite() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The big file is stalled so its task stays in progress; the small one is only listed
            // below, not started.
            server.serveStalled("/big.mp4", "video/mp4", new byte[300000]);
            server.serve("/small.mp4", "video/mp4", new byte[2000]);
            BaseDownloadTask running = DownloadEngineTest.start(server.url("/big.mp4"), "Big", config);
            com.telnolia.videoligg.cache.VideoCache.CacheEntry small = new com.telnolia.videoligg.cache.VideoCache.CacheEntry();
            small.url = server.url("/small.mp4");
            small.title = "Small";
            small.extension = "mp4";
            small.pageUrl = server.url("/small.html");
            DownloadListManager.getInstance().createEntry(small, config);
            // Waiting for connected or progress makes the big row offer Pause.
            await(() -> running.getStatus() == FileDownloadStatus.connected || running.getStatus() == FileDownloadStatus.progress);

            VideoFilesAct activity = open(0);
            View bigRow = row(activity, ProgressFragment.class, 0);
            assertEquals("Big.mp4", text(bigRow, R.id.video_name));
            assertEquals("Pause", text(bigRow, R.id.video_action));
            bigRow.findViewById(R.id.video_action).performClick();
            await(() -> running.getStatus() == FileDownloadStatus.paused);
            server.release("/big.mp4");
            // Only after the connection thread has ended does the row show Start again.
            awaitPausedDownloadsEnded();
            assertEquals("Start", text(row(activity, ProgressFragment.class, 0), R.id.video_action));

            View smallRow = row(activity, ProgressFragment.class, 1);
            assertEquals("Start", text(smallRow, R.id.video_action));
            // Starting the small row downloads it, so the database holds Holiday plus Small, the
            // big task is left alone, and the finished tab counts 1.
            smallRow.findViewById(R.id.video_action).performClick();
            await(() -> database.getVideos().size() == 2);
            assertEquals(1, DownloadListManager.getInstance().getCount());
            TabLayout tabs = (TabLayout) activity.findViewById(R.id.video_id_tabs);
            assertEquals("1", text(tabs.getTabAt(1).getCustomView(), R.id.video_tv_count));

            // Row 0 is the big task; deleting it through the confirm dialog empties the list.
            row(activity, ProgressFragment.class, 0).findViewById(R.id.video_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.video_btn_delete).performClick();
            assertEquals(0, DownloadListManager.getInstance().getCount());

            VideoFilesAct again = open(0);
            DownloadListManager.getInstance().createEntry(small, config);
            // The website button finishes the screen and returns the small entry's page as the
            // result URL.
            row(again, ProgressFragment.class, 0).findViewById(R.id.video_website).performClick();
            assertTrue(again.isFinishing());
            assertEquals(server.url("/small.html"), shadowOf(again).getResultIntent().getStringExtra("this_is_new_url"));
        }
    }

    @Test
    public void finishedRowsPlayShareRenameShowTheirPlaceAndDelete() throws Exception {
        VideoFilesAct activity = open(1);
        assertEquals("Holiday.mp4", text(row(activity, FinishedFragment.class, 0), R.id.video_name));
        // The size 5000 is shown as "5.0 kB".
        assertEquals("5.0 kB", text(row(activity, FinishedFragment.class, 0), R.id.video_size));
        row(activity, FinishedFragment.class, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoVidAct.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("this_is_cur_video", -1));

        menu(activity).findViewById(R.id.video_d_share).performClick();
        // Sharing goes through a chooser; the inner intent carries the file as its stream.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/downloads/Holiday.mp4"));

        // A Taken.mp4 already exists, so renaming to Taken is refused; the mp4 extension is kept
        // on rename, as "Beach day" becomes "Beach day.mp4".
        Files.write(new File(folder, "Taken.mp4").toPath(), new byte[1]);
        menu(activity).findViewById(R.id.video_d_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.video_edit_file_name)).setText("Taken");
        rename.findViewById(R.id.video_btn_rename).performClick();
        assertEquals("This name is empty or already taken", ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.video_edit_file_name)).setText("Beach day");
        rename.findViewById(R.id.video_btn_rename).performClick();
        assertTrue(new File(folder, "Beach day.mp4").exists());
        assertEquals("Beach day.mp4", database.getVideos().get(0).getName());

        menu(activity).findViewById(R.id.video_d_location).performClick();
        Dialog location = ShadowDialog.getLatestDialog();
        // The location dialog shows the file's full path, and the copy button puts that path on
        // the clipboard.
        assertEquals(new File(folder, "Beach day.mp4").getPath(), text(location.getWindow().getDecorView(), R.id.video_path_location));
        location.findViewById(R.id.video_btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(new File(folder, "Beach day.mp4").getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(activity).findViewById(R.id.video_d_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_btn_delete).performClick();
        // Delete removes both the database row and the file.
        assertTrue(database.getVideos().isEmpty());
        assertFalse(new File(folder, "Beach day.mp4").exists());

        VideoFilesAct again = open(1);
        database.addVideo(new VideoEntry());
        database.getVideos().get(0).setPage("http://127.0.0.1:1/page");
        database.getVideos().get(0).setName("x.mp4");
        database.getVideos().get(0).setPath(new File(folder, "Taken.mp4").getPath());
        // The row's page is handed back as the result URL.
        menu(again).findViewById(R.id.video_d_website).performClick();
        assertEquals("http://127.0.0.1:1/page", shadowOf(again).getResultIntent().getStringExtra("this_is_new_url"));

        // A file the browser downloaded without an extension is renamed as a whole.
        database.getVideos().get(0).setName("Taken");
        Files.move(new File(folder, "Taken.mp4").toPath(), new File(folder, "Taken").toPath());
        database.getVideos().get(0).setPath(new File(folder, "Taken").getPath());
        menu(again).findViewById(R.id.video_d_rename).performClick();
        rename = ShadowDialog.getLatestDialog();
        // With no extension the dialog shows the whole name, and the new name is used without
        // adding one.
        assertEquals("Taken", ((EditText) rename.findViewById(R.id.video_edit_file_name)).getText().toString());
        ((EditText) rename.findViewById(R.id.video_edit_file_name)).setText("Notes");
        rename.findViewById(R.id.video_btn_rename).performClick();
        assertTrue(new File(folder, "Notes").exists());
        assertEquals("Notes", database.getVideos().get(0).getName());
    }

    /**
     * Rows made here carry no page or size.
     */
    private static void addFinished(File folder, String name) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[10]);
        VideoEntry row = new VideoEntry();
        row.setName(name);
        row.setUrl("http://127.0.0.1:1/" + name);
        row.setPath(file.getPath());
        VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).insertVideo(row);
    }

    @Test
    public void editModeSelectsAllAndDeletesOnEachPageAndTheListReloads() throws Exception {
        VideoFilesAct activity = open(1);
        addFinished(folder, "Second.mp4");
        new LoadVideosTask(activity).execute();
        await(() -> database.getVideos().size() == 2);
        // After the reload Second.mp4 is at index 0, ahead of Holiday.mp4.
        assertEquals("Second.mp4", text(row(activity, FinishedFragment.class, 0), R.id.video_name));

        // Edit mode shows a selection counter starting at "0 SELECTED" and a storage line;
        // select-all makes it "2 SELECTED".
        activity.findViewById(R.id.video_delete_finished).performClick();
        assertEquals("0 SELECTED", text(activity.getWindow().getDecorView(), R.id.video_title_finished));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.video_tv_memory).matches(".* of .* used"));
        activity.findViewById(R.id.video_check_finished).performClick();
        assertEquals("2 SELECTED", text(activity.getWindow().getDecorView(), R.id.video_title_finished));
        activity.findViewById(R.id.video_ll_delete_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_btn_delete).performClick();
        assertTrue(database.getVideos().isEmpty());
        // After deletion the title is cleared and the list is empty.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.video_title_finished));

        com.telnolia.videoligg.cache.VideoCache.CacheEntry found = new com.telnolia.videoligg.cache.VideoCache.CacheEntry();
        found.url = "http://127.0.0.1:1/a.mp4";
        found.title = "A";
        DownloadListManager.getInstance().createEntry(found, config);
        // The same object is reused with a second URL, and two entries result, as the "2 SELECTED"
        // below shows.
        found.url = "http://127.0.0.1:1/b.mp4";
        DownloadListManager.getInstance().createEntry(found, config);
        VideoFilesAct progress = open(0);
        // On the in-progress page edit mode is entered from the menu, then select-all and delete
        // work as on the finished page.
        shadowOf(progress).clickMenuItem(R.id.video_action_batch_delete);
        progress.findViewById(R.id.video_check_progress).performClick();
        assertEquals("2 SELECTED", text(progress.getWindow().getDecorView(), R.id.video_title_progress));
        progress.findViewById(R.id.video_ll_delete_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_btn_delete).performClick();
        assertEquals(0, DownloadListManager.getInstance().getCount());
    }

    @Test
    public void pauseAllAndResumeAll() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serveStalled("/one.mp4", "video/mp4", new byte[200000]);
            server.serveStalled("/two.mp4", "video/mp4", new byte[200000]);
            final BaseDownloadTask one = DownloadEngineTest.start(server.url("/one.mp4"), "One", config);
            final BaseDownloadTask two = DownloadEngineTest.start(server.url("/two.mp4"), "Two", config);
            // Both downloads must have some bytes before the pause so the pause lands
            // mid-download.
            await(() -> server.isStalled("/one.mp4") && server.isStalled("/two.mp4")
                    && one.getSmallFileSoFarBytes() > 0 && two.getSmallFileSoFarBytes() > 0);
            VideoFilesAct activity = open(0);

            shadowOf(activity).clickMenuItem(R.id.video_action_pause_all);
            await(() -> one.getStatus() == FileDownloadStatus.paused && two.getStatus() == FileDownloadStatus.paused);
            server.release("/one.mp4");
            server.release("/two.mp4");
            awaitPausedDownloadsEnded();

            shadowOf(activity).clickMenuItem(R.id.video_action_resume_all);
            // Three rows: Holiday plus the two resumed downloads, none left in progress.
            await(() -> database.getVideos().size() == 3);
            assertEquals(0, DownloadListManager.getInstance().getCount());
        }
    }

    @Test
    public void theRatePromptComesOnceAtTheSecondVisitOfTheFinishedPage() {
        open(1);
        // The first visit of the finished page starts no prompt, the second does, and the third
        // does not.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
        open(1);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RateDialogActivity.class.getName(), prompt.getComponent().getClassName());
        open(1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);

        RateDialogActivity rate = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
        assertEquals("Do you like Video Downloader?", text(rate.getWindow().getDecorView(), R.id.tv_app_name));
        // Cancel opens a feedback mail through a chooser and finishes the prompt.
        rate.findViewById(R.id.btn_cancel).performClick();
        Intent mail = shadowOf(rate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@videoapp.example", mail.getDataString());
        assertEquals("Video Downloader videodownloader-1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(rate.isFinishing());

        rate = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
        // Rate opens the app's store page.
        rate.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=com.all.video.downloader.free.download", shadowOf(rate).getNextStartedActivity().getDataString());

        rate = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
        // After Later the prompt comes back on the second of the next two visits.
        rate.findViewById(R.id.btn_later).performClick();
        open(1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
        open(1);
        assertEquals(RateDialogActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
