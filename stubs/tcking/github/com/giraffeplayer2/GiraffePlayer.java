package tcking.github.com.giraffeplayer2;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for giraffeplayer2's GiraffePlayer: the framework MediaPlayer plays the VideoView's
 * video and the view's controls are told when it ends.
 */
public class GiraffePlayer {
    private final VideoView videoView;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared;
    private int displayModel;

    GiraffePlayer(VideoView videoView) {
        this.videoView = videoView;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (GiraffePlayer.this.videoView.getMediaController() != null) {
                    GiraffePlayer.this.videoView.getMediaController().onCompletion(GiraffePlayer.this);
                }
            }
        });
    }

    public void start() {
        try {
            if (!prepared) {
                mediaPlayer.setDataSource(videoView.getContext(), videoView.getVideoInfo().getUri());
                mediaPlayer.prepare();
                prepared = true;
            }
            videoView.setBackgroundColor(videoView.getVideoInfo().getBgColor());
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stored here; in the library the display model changes how the player is shown.
     */
    public void setDisplayModel(int displayModel) {
        this.displayModel = displayModel;
    }

    void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    void release() {
        mediaPlayer.release();
    }
}
