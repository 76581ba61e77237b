package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Stand-in for giraffeplayer2's VideoView: a surface for the player, with the controls that the
 * PlayerManager's generator makes bound on top of it.
 */
public class VideoView extends FrameLayout {
    private final VideoInfo videoInfo = new VideoInfo();
    private MediaController mediaController;
    private SurfaceHolder surface;
    private GiraffePlayer player;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder;
                getPlayer().setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surface = null;
                getPlayer().setDisplay(null);
            }
        });
        PlayerManager.MediaControllerGenerator generator = PlayerManager.getInstance().getMediaControllerGenerator();
        if (generator != null) {
            mediaController = generator.create(context, videoInfo);
            mediaController.bind(this);
        }
    }

    /**
     * A new path gets a new player; the one before it is released.
     */
    public VideoView setVideoPath(String path) {
        videoInfo.setUri(Uri.parse(path));
        if (player != null) {
            player.release();
        }
        player = new GiraffePlayer(this);
        if (surface != null) {
            player.setDisplay(surface);
        }
        return this;
    }

    public GiraffePlayer getPlayer() {
        if (player == null) {
            player = new GiraffePlayer(this);
        }
        return player;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public MediaController getMediaController() {
        return mediaController;
    }
}
