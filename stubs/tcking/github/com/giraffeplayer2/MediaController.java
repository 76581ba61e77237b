package tcking.github.com.giraffeplayer2;

/**
 * Stand-in for giraffeplayer2's MediaController: the controls a VideoView binds, told when
 * playback ends.
 */
public interface MediaController {
    void bind(VideoView videoView);

    void onCompletion(GiraffePlayer giraffePlayer);
}
