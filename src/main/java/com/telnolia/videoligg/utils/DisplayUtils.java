/*
 * Small display helpers: converting dp to pixels with the system density, showing a plain or a
 * styled short message, and taking the extension out of a path.
 */
package com.telnolia.videoligg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.cache.VideoFileUtils;

import java.io.File;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(float dp) {
        // Uses the system display metrics rather than a context's; for example, 10 dp at density
        // 2.75 gives 27.5, rounded to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void showMessage(Activity activity, int resource) {
        Toast.makeText(activity, resource, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resource) {
        // Unlike showMessage, the text goes through VideoFileUtils with the toast_background
        // drawable.
        VideoFileUtils.showStyledToast(context, context.getString(resource), R.drawable.toast_background);
    }

    /**
     * The extension of a file name or path, lower case and without its dot; "" when it has none.
     */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        // Only the last dot counts, so "clip.tar.MP4" gives "mp4". ".nomedia" gives "nomedia", and
        // "a." gives "".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
