/*
 * A full-screen player for videos stored in VideoDatabase, starting at the index passed in the
 * "this_is_cur_video" extra. onCreate installs a controller generator that keeps the
 * PlayerControlView it creates in controlView, then calls playAt, which loads the path, starts
 * playback and refreshes the controller. Next, previous and completion handling all move
 * currentPosition, re-reading the database list each time. The repeat mode in settings cycles
 * through 0 to 3 and chooses both what happens on completion and the repeat icon.
 * applyAutoRotation saves the requested orientation so restoreOrientation can put it back.
 */
package com.telnolia.videoligg.videodxh;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.utils.DisplayUtils;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.VideoEntry;
import com.telnolia.videoligg.videodxh.finished.PlayerControlView;
import com.telnolia.videoligg.cache.VideoFileUtils;

import java.util.Random;

import tcking.github.com.giraffeplayer2.PlayerManager;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class VideoVidAct extends AppCompatActivity {

    private VideoView playerView;
    private PlayerControlView controlView;
    /**
     * Index into VideoDatabase.getVideos() of the video now playing; playAt sets it before
     * loading.
     */
    private int currentPosition;
    /**
     * The requested orientation in force before applyAutoRotation locked the screen.
     */
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    DownloadConfig settings;

    public void playNext() {
        // At the last index this shows a toast instead of wrapping; e.g. with 5 videos at position
        // 4, 4 + 1 >= 5.
        if (currentPosition + 1 >= VideoDatabase.getInstance(this).getVideos().size()) {
            DisplayUtils.showToast(this, R.string.video_no_next_video);
            return;
        }
        playAt(currentPosition + 1);
    }

    /**
     * The NullPointerException catch covers the whole setup chain, so a failure stops the
     * remaining steps and only the stack trace is printed.
     */
    public void playAt(int position) {
        try {
            currentPosition = position;
            VideoEntry videoEntry = VideoDatabase.getInstance(this).getVideos().get(position);

            playerView.setVideoPath(videoEntry.getPath());
            playerView.getPlayer().start();
            playerView.getVideoInfo()
                    .setShowTopBar(false);
            // Display model 1 is passed straight to the player library.
            playerView.getPlayer().setDisplayModel(1);
            playerView.getVideoInfo().setTitle(videoEntry.getName());
            playerView.getVideoInfo().setBgColor(getResources().getColor(R.color.white));
            controlView.updateViews();
            // The icon follows settings.getRepeatMode(), so it stays right after each track
            // change.
            controlView.setRepeatIcon(getRepeatIcon());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void playPrevious() {
        if (currentPosition - 1 < 0) {
            DisplayUtils.showToast(this, R.string.video_no_previous_video);
            return;
        }
        playAt(currentPosition - 1);
    }

    /**
     * Steps through modes 0, 1, 2, 3 and back, e.g. 2 becomes 3 and 3 becomes 0, then saves and
     * returns the new mode.
     */
    public int cycleRepeatMode() {
        int currentMode = settings.getRepeatMode();
        int nextRepeatMode = currentMode + 1;
        if (nextRepeatMode >= 4) {
            nextRepeatMode = 0;
        }
        settings.setRepeatMode(nextRepeatMode);
        return nextRepeatMode;
    }

    /**
     * Mode 0 plays in order and closes the activity after the last video, 1 picks a random index
     * that may equal the current one, 2 replays the current video, and 3 wraps to index 0 after
     * the last video.
     */
    public void onVideoCompleted() {
        switch (settings.getRepeatMode()) {
            // in order, stop after the last video
            case 0:
                if (currentPosition + 1 >= VideoDatabase.getInstance(this).getVideos().size()) {
                    finish();
                    return;
                }
                playAt(currentPosition + 1);
                return;
            // shuffle
            case 1:
                playAt(new Random().nextInt(VideoDatabase.getInstance(this).getVideos().size()));
                return;
            // repeat the current video
            case 2:
                playAt(currentPosition);
                return;
            // loop over the whole list
            case 3:
                if (currentPosition + 1 >= VideoDatabase.getInstance(this).getVideos().size()) {
                    playAt(0);
                    return;
                }
                playAt(currentPosition + 1);
                return;
        }
    }

    /**
     * The bounds check skips sharing when the database list has shrunk below currentPosition.
     */
    public void showVideoInfo() {
        if (currentPosition >= 0 && currentPosition < VideoDatabase.getInstance(this).getVideos().size()) {

            VideoFileUtils.shareVideo(this, VideoDatabase.getInstance(this).getVideos().get(currentPosition));
        }
    }

    public void restoreOrientation() {
        setRequestedOrientation(savedOrientation);
    }

    /**
     * Locks the screen to the way the device is held now, using the reverse variants when the
     * display rotation is flipped; e.g. landscape at 270 degrees becomes reverse landscape.
     */
    public void applyAutoRotation() {
        savedOrientation = getRequestedOrientation();
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    final int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    final int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    // In portrait, a rotation of 90 or 180 is treated as upside down, so it gets
                    // reverse portrait.
                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoBroApp.getAppComponent().inject(this);

        PlayerManager.getInstance().setMediaControllerGenerator(new PlayerManager.MediaControllerGenerator() {
            @Override
            public tcking.github.com.giraffeplayer2.MediaController create(Context context, VideoInfo info) {
                controlView = new PlayerControlView(context);
                return controlView;
            }
        });
        setContentView(R.layout.video_act_video);

        Intent intent = getIntent();
        int position = intent.getIntExtra("this_is_cur_video", 0);
        playerView = (VideoView) findViewById(R.id.video_video_view);
        playAt(position);
    }

    /**
     * Any mode outside 0 to 3 falls through to the in-order icon, since default shares its branch
     * with case 0.
     */
    public int getRepeatIcon() {
        int currentMode = settings.getRepeatMode();
        switch (currentMode) {
            default:
            case 0:
                return R.drawable.ic_repeat_order;

            case 1:
                return R.drawable.ic_repeat_shuffle;

            case 2:
                return R.drawable.ic_repeat_repeat;

            case 3:
                return R.drawable.ic_repeat_loop;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
