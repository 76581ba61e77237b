/*
 * Tests VideoVidAct, the player, over three 100-byte files that are stored in VideoDatabase and
 * given to ShadowMediaPlayer as one-second media, so a video ends after 1000 ms of looper time.
 * The titles list follows the player's order, newest first. Each test starts the player at a
 * position through an intent extra. It then presses buttons, advances the main looper, or pauses
 * and resumes the activity. Finally it reads the title view, the repeat icon, the requested
 * orientation, the finished-videos dialog fragment or the stored repeat mode.
 */
package com.telnolia.videoligg;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.videodxh.VideoVidAct;
import com.telnolia.videoligg.videodxh.database.LoadVideosTask;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.VideoEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player on three finished videos of one second each, listed newest first.
 */
public class PlayerTest extends AppTestCase {
    /**
     * Kept newest first by inserting each name at index 0, so index 0 is Three.mp4 and index 2 is
     * One.mp4.
     */
    private final List<String> titles = new ArrayList<>();
    private VideoDatabase database;

    @Before
    public void threeFinishedVideos() throws Exception {
        database = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"One.mp4", "Two.mp4", "Three.mp4"}) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            Files.write(file.toPath(), new byte[100]);
            // MediaInfo(1000, 0) gives each file a 1000 ms duration and no preparation delay,
            // which the end-of-video test relies on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            VideoEntry row = new VideoEntry();
            row.setName(name);
            // Port 1 on loopback; the URL is only a stored field here.
            row.setUrl("http://127.0.0.1:1/" + name);
            row.setPath(file.getPath());
            database.insertVideo(row);
            titles.add(0, name);
        }
        // The load task runs, then awaitSerialTasks, then a wait for three rows, so every test
        // sees all three videos.
        new LoadVideosTask(RuntimeEnvironment.getApplication()).execute();
        awaitSerialTasks();
        await(() -> database.getVideos().size() == 3);
    }

    private static ActivityController<VideoVidAct> play(int position) {
        // The extra is the index, in the newest-first list, of the video to play first.
        return Robolectric.buildActivity(VideoVidAct.class, new Intent().putExtra("this_is_cur_video", position)).setup();
    }

    private static String title(VideoVidAct player) {
        return ((TextView) player.findViewById(R.id.video_player_title)).getText().toString();
    }

    private static void click(VideoVidAct player, int id) {
        player.findViewById(id).performClick();
        // idle() runs after each click, so the assertions see the state the click led to.
        idle();
    }

    @Test
    public void itPlaysTheVideoGivenAndStepsThroughTheList() {
        VideoVidAct player = play(1).get();
        // Position 1 is Two.mp4, and next moves toward One.mp4 at index 2.
        assertEquals(titles.get(1), title(player));
        click(player, R.id.video_player_next);
        assertEquals(titles.get(2), title(player));
        // Next on the last entry shows a toast and keeps the title.
        click(player, R.id.video_player_next);
        assertEquals("This is the last video", ShadowToast.getTextOfLatestToast());
        assertEquals(titles.get(2), title(player));
        // Two steps back from index 2 reach index 0, and one more shows the first-video toast.
        click(player, R.id.video_player_previous);
        click(player, R.id.video_player_previous);
        assertEquals(titles.get(0), title(player));
        click(player, R.id.video_player_previous);
        assertEquals("This is the first video", ShadowToast.getTextOfLatestToast());

        click(player, R.id.video_player_share);
        // Sharing starts a chooser whose inner intent carries the current title as its subject.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(titles.get(0), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theRepeatModeCyclesItsIconFollowsAndTheSettingKeepsIt() {
        VideoVidAct player = play(0).get();
        ImageView repeat = (ImageView) player.findViewById(R.id.video_player_repeat);
        // Icons in the order the presses reach them, starting from the order icon; the stored mode
        // after press i is (i + 1) % 4, so the modes run 1, 2, 3, 0, and the fourth press returns
        // to the order icon with mode 0.
        int[] icons = {R.drawable.ic_repeat_shuffle, R.drawable.ic_repeat_repeat, R.drawable.ic_repeat_loop, R.drawable.ic_repeat_order};
        assertEquals(R.drawable.ic_repeat_order, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 4; i++) {
            click(player, R.id.video_player_repeat);
            assertEquals(icons[i], shadowOf(repeat.getDrawable()).getCreatedFromResId());
            // A fresh DownloadConfig reads the stored value, so each press is saved at once rather
            // than on exit.
            assertEquals((i + 1) % 4, new DownloadConfig(RuntimeEnvironment.getApplication()).getRepeatMode());
        }
    }

    @Test
    public void whatFollowsTheEndOfAVideoDependsOnTheRepeatMode() {
        DownloadConfig config = new DownloadConfig(RuntimeEnvironment.getApplication());
        // Mode 3, the loop icon, at the last item: after the one-second video ends, the player
        // wraps to index 0.
        config.setRepeatMode(3);
        VideoVidAct player = play(2).get();
        // 1100 ms of looper time passes the 1000 ms duration with a margin.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(titles.get(0), title(player));

        // Mode 2, the repeat icon, stays on index 0; since the mode changed after start, it is
        // read as each video ends.
        config.setRepeatMode(2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(titles.get(0), title(player));

        // Mode 0, the order icon, moves from index 0 to 1, and at the last index it finishes the
        // activity instead of wrapping.
        config.setRepeatMode(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(titles.get(1), title(player));
        // playAt jumps straight to index 2, so the next end falls on the last item.
        player.playAt(2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(player.isFinishing());
    }

    @Test
    public void theRotationLockHoldsTheOrientationAndGivesItBack() {
        VideoVidAct player = play(0).get();
        // The first press locks to portrait and selects the button; the second gives back
        // UNSPECIFIED.
        click(player, R.id.video_player_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertTrue(player.findViewById(R.id.video_player_rotate).isSelected());
        click(player, R.id.video_player_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, player.getRequestedOrientation());
    }

    @Test
    public void theListOfFinishedVideosPlaysAnItemAndDeletesOne() {
        VideoVidAct player = play(0).get();
        click(player, R.id.video_player_list);
        // The finished-videos list is a DialogFragment found by the tag "finished".
        DialogFragment list = (DialogFragment) player.getFragmentManager().findFragmentByTag("finished");
        ListView rows = (ListView) list.getView().findViewById(R.id.video_recycler_video_finished);
        assertEquals(3, rows.getAdapter().getCount());
        // Rows are built straight from the adapter; row 2 shows One.mp4, the oldest.
        View third = rows.getAdapter().getView(2, null, rows);
        assertEquals(titles.get(2), ((TextView) third.findViewById(R.id.video_file_name)).getText().toString());
        third.performClick();
        idle();
        assertEquals(titles.get(2), title(player));
        // Picking a row plays it and dismisses the list.
        assertTrue(!list.isAdded());

        click(player, R.id.video_player_list);
        list = (DialogFragment) player.getFragmentManager().findFragmentByTag("finished");
        rows = (ListView) list.getView().findViewById(R.id.video_recycler_video_finished);
        // This row is bound while three rows exist, so after row 0 is deleted its index no longer
        // matches the list.
        View last = rows.getAdapter().getView(2, null, rows);
        // Deleting row 0, Three.mp4, opens a confirmation dialog whose delete button removes the
        // row from both the database and the adapter.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.video_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_btn_delete).performClick();
        assertEquals(2, database.getVideos().size());
        assertEquals(2, rows.getAdapter().getCount());
        // A row bound before the deletion plays its own video.
        last.performClick();
        idle();
        assertEquals(titles.get(2), title(player));
    }

    @Test
    public void theListFollowsAReloadAfterThePlayerWasPausedAndResumed() throws Exception {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<VideoVidAct> player = play(0);
        click(player.get(), R.id.video_player_list);
        ListView rows = (ListView) ((DialogFragment) player.get().getFragmentManager().findFragmentByTag("finished"))
                .getView().findViewById(R.id.video_recycler_video_finished);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Four.mp4");
        Files.write(file.toPath(), new byte[100]);
        VideoEntry row = new VideoEntry();
        row.setName("Four.mp4");
        row.setPath(file.getPath());
        // A fourth row is written straight into the database while the list is open; the test
        // expects the list to reach four rows after the pause and resume.
        database.insertVideo(row);
        player.pause().resume();
        awaitSerialTasks();
        // The ListView captured before the pause is the one checked, so that same list object has
        // to be refreshed.
        await(() -> rows.getCount() == 4);
    }
}
