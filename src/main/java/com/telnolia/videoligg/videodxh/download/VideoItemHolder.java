/*
 * Holds the views of one row in the download lists and writes a task's state into them. Views are
 * looked up once in the constructor, and a row layout without a given id leaves that field null.
 * The update methods therefore need rows that have the progress bar and the size, status, speed
 * and action views. A caller records the task with bindTask, then passes status and byte counts to
 * updateDownloading or updateNotDownloading, and the speed to setSpeed. The action button's text
 * and its tag, "Pause" or "Start", always change together.
 */
package com.telnolia.videoligg.videodxh.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.telnolia.videoligg.cache.VideoFileUtils;

/**
 * A row of the download lists; a progress row shows its task's status, progress and speed.
 * Views a row's layout does not hold are null.
 */
public class VideoItemHolder extends RecyclerView.ViewHolder {
    /**
     * Set only by bindTask: the id and list position of the task the row was last bound to.
     */
    public int taskId;
    public int taskPosition;
    public final TextView nameText;
    public final TextView statusText;
    public final TextView speedText;
    public final TextView sizeText;
    public final TextView durationText;
    public final TextView actionButton;
    public final ImageView thumbnail;
    public final ImageView typeIcon;
    public final ImageView deleteButton;
    public final ImageView websiteButton;
    public final ImageView menuButton;
    public final CheckBox selectBox;
    public final ProgressBar progressBar;

    public VideoItemHolder(View itemView) {
        // Each lookup returns null when the row layout lacks that id, and the final field then
        // keeps that null.
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.video_name);
        statusText = (TextView) itemView.findViewById(R.id.video_status);
        speedText = (TextView) itemView.findViewById(R.id.video_speed);
        sizeText = (TextView) itemView.findViewById(R.id.video_size);
        durationText = (TextView) itemView.findViewById(R.id.video_duration);
        actionButton = (TextView) itemView.findViewById(R.id.video_action);
        thumbnail = (ImageView) itemView.findViewById(R.id.video_thumb);
        typeIcon = (ImageView) itemView.findViewById(R.id.video_type_icon);
        deleteButton = (ImageView) itemView.findViewById(R.id.video_delete);
        websiteButton = (ImageView) itemView.findViewById(R.id.video_website);
        menuButton = (ImageView) itemView.findViewById(R.id.video_menu);
        selectBox = (CheckBox) itemView.findViewById(R.id.video_select);
        progressBar = (ProgressBar) itemView.findViewById(R.id.video_progress_bar);
    }

    /**
     * Stores the id and position only; no view changes until an update method runs.
     */
    public void bindTask(int id, int position) {
        taskId = id;
        taskPosition = position;
    }

    private void showProgress(long sofar, long total) {
        // Percent done, with sofar*100 computed as a long so large files don't overflow. For
        // example, 750 of 1500 bytes gives 50. A zero or negative total shows 0 instead of
        // dividing.
        progressBar.setProgress(total > 0 ? (int) (sofar * 100 / total) : 0);
        // Negative counts are clamped to 0 before formatting, and both sides use the same SI
        // formatter.
        sizeText.setText(VideoFileUtils.formatFileSizeSi(Math.max(sofar, 0), true) + " / "
                + VideoFileUtils.formatFileSizeSi(Math.max(total, 0), true));
    }

    /**
     * A task that is waiting, connecting or downloading: its progress, and a button that pauses.
     */
    public void updateDownloading(int status, long sofar, long total) {
        showProgress(sofar, total);
        // Only pending shows the waiting text; any other status passed here shows started.
        statusText.setText(status == FileDownloadStatus.pending ? R.string.video_waiting : R.string.video_started);
        actionButton.setText(R.string.video_pause);
        // The tag carries the same meaning as the text, in a fixed, untranslated form.
        actionButton.setTag("Pause");
    }

    /**
     * A task that is not running: why, its progress, and a button that starts it again. 99 means
     * retrying was given up, 98 no space left or a failed secure connection.
     */
    public void updateNotDownloading(int status, long sofar, long total) {
        showProgress(sofar, total);
        int reason;
        switch (status) {
            case FileDownloadStatus.paused:
            // INVALID_STATUS, where no task is known, reads as paused rather than as an error.
            case FileDownloadStatus.INVALID_STATUS:
                reason = R.string.video_paused;
                break;
            case FileDownloadStatus.completed:
                reason = R.string.video_download_completed;
                break;
            case FileDownloadStatus.warn:
                reason = R.string.video_title_warning;
                break;
            case 99:
                reason = R.string.video_error_gave_up;
                break;
            case 98:
                reason = R.string.video_error_space;
                break;
            // Every other status, including the library's error status, falls to the generic error
            // text.
            default:
                reason = R.string.video_title_error;
                break;
        }
        statusText.setText(reason);
        // The speed is cleared because a stopped task has no speed.
        speedText.setText("");
        actionButton.setText(R.string.video_start);
        actionButton.setTag("Start");
    }

    /**
     * The speed FileDownloader reports, in kilobytes a second.
     */
    public void setSpeed(int speed) {
        // Multiplies as a long to get bytes per second. For example, 512 becomes 512000 bytes,
        // with "/s" appended.
        speedText.setText(VideoFileUtils.formatFileSizeSi(speed * 1000L, true) + "/s");
    }
}
