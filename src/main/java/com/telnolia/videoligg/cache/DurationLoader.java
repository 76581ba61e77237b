package com.telnolia.videoligg.cache;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;

/**
 * Reads a media file's duration in the background and shows it as m:ss, or h:mm:ss from an hour
 * on; a file whose duration cannot be read shows nothing.
 */
public class DurationLoader extends AsyncTask<File, Void, String> {
    private final TextView textView;

    public DurationLoader(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected String doInBackground(File... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first file is read; any further ones are ignored.
            retriever.setDataSource(files[0].getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration comes as milliseconds in a string; no value gives an empty label.
            return duration == null ? "" : formatDuration(Long.parseLong(duration));
        } catch (RuntimeException e) {
            return "";
        } finally {
            try {
                // Released on every path; an error from release is swallowed so the result still
                // reaches the label.
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    private static String formatDuration(long millis) {
        // Truncates to whole seconds: 3,725,900 ms is 3725 s, shown as 1:02:05, and 59,999 ms
        // shows 0:59.
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onPostExecute(String duration) {
        // Runs on the main thread; an empty string clears the label.
        textView.setText(duration);
    }
}
