package tcking.github.com.giraffeplayer2;

import android.content.Context;

/**
 * Stand-in for giraffeplayer2's PlayerManager: it keeps the generator that makes each new
 * VideoView's controls.
 */
public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();
    private MediaControllerGenerator mediaControllerGenerator;

    public interface MediaControllerGenerator {
        MediaController create(Context context, VideoInfo videoInfo);
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public PlayerManager setMediaControllerGenerator(MediaControllerGenerator generator) {
        mediaControllerGenerator = generator;
        return this;
    }

    MediaControllerGenerator getMediaControllerGenerator() {
        return mediaControllerGenerator;
    }
}
