package tcking.github.com.giraffeplayer2;

import android.graphics.Color;
import android.net.Uri;

/**
 * Stand-in for giraffeplayer2's VideoInfo: what a VideoView plays and how it shows it.
 */
public class VideoInfo {
    private Uri uri;
    private String title;
    private boolean showTopBar;
    private int bgColor = Color.DKGRAY;

    public Uri getUri() {
        return uri;
    }

    public VideoInfo setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public VideoInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoInfo setShowTopBar(boolean showTopBar) {
        // Only kept here; giraffeplayer2 shows or hides the title bar by it.
        this.showTopBar = showTopBar;
        return this;
    }

    public int getBgColor() {
        return bgColor;
    }

    public VideoInfo setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }
}
