/*
 * Control overlay of the video player. It inflates its layout into itself, attaches to the
 * VideoView in bind, and forwards each button press and the end of playback to the hosting
 * VideoVidAct. The constructor casts the context to VideoVidAct, so the view must be created with
 * that activity. bind must run before updateViews, which reads the title from the bound VideoView.
 * The only state it keeps is whether rotation is locked, which flips on each press of the rotate
 * button.
 */
package com.telnolia.videoligg.videodxh.finished;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.videodxh.VideoVidAct;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.MediaController;
import tcking.github.com.giraffeplayer2.VideoView;

/**
 * The player's controls over the video: previous, next, repeat mode, share, rotation lock and the
 * list of finished videos. When a video ends the player decides what plays next.
 */
public class PlayerControlView extends FrameLayout implements MediaController, View.OnClickListener {
    private final VideoVidAct player;
    private final TextView titleView;
    private final TextView rotateView;
    private final ImageView repeatView;
    private VideoView videoView;
    private boolean rotationLocked;

    public PlayerControlView(Context context) {
        super(context);
        // Throws ClassCastException if the context is not a VideoVidAct, such as a wrapped
        // context.
        player = (VideoVidAct) context;
        LayoutInflater.from(context).inflate(R.layout.video_player_controls, this);
        titleView = (TextView) findViewById(R.id.video_player_title);
        rotateView = (TextView) findViewById(R.id.video_player_rotate);
        repeatView = (ImageView) findViewById(R.id.video_player_repeat);
        // All six buttons share this view as listener, and onClick tells them apart by id.
        for (int id : new int[]{R.id.video_player_previous, R.id.video_player_next, R.id.video_player_repeat,
                R.id.video_player_share, R.id.video_player_rotate, R.id.video_player_list}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void bind(VideoView videoView) {
        this.videoView = videoView;
        // Fills the whole VideoView, so the controls lie over the picture.
        videoView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCompletion(GiraffePlayer giraffePlayer) {
        player.onVideoCompleted();
    }

    /**
     * Shows the title of the video playing and whether the rotation is locked.
     */
    public void updateViews() {
        titleView.setText(videoView.getVideoInfo().getTitle());
        rotateView.setSelected(rotationLocked);
    }

    public void setRepeatIcon(int icon) {
        repeatView.setImageResource(icon);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_player_previous) {
            player.playPrevious();
        } else if (id == R.id.video_player_next) {
            player.playNext();
        } else if (id == R.id.video_player_repeat) {
            player.cycleRepeatMode();
            // The icon is read back from the player after cycling, so the repeat mode lives only
            // in the player.
            setRepeatIcon(player.getRepeatIcon());
        } else if (id == R.id.video_player_share) {
            player.showVideoInfo();
        } else if (id == R.id.video_player_rotate) {
            // Locking calls applyAutoRotation and unlocking calls restoreOrientation. The flag
            // flips after the call, and updateViews then mirrors it in the rotate view's selected
            // state.
            if (rotationLocked) {
                player.restoreOrientation();
            } else {
                player.applyAutoRotation();
            }
            rotationLocked = !rotationLocked;
            updateViews();
        } else if (id == R.id.video_player_list) {
            // Each press shows a new fragment under the tag "finished" through the activity's
            // fragment manager.
            new FinishedVideosFragment().show(player.getFragmentManager(), "finished");
        }
    }
}
