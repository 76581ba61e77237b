/*
 * Receives FileDownloader's per-task callbacks and lets the superclass keep each task's item
 * notification current. Each callback also mirrors the state onto the VideoItemHolder stored as
 * the task's tag, signals VideoFilesAct and VideoBroAct, and removes tasks that are paused, failed
 * or completed from DownloadListManager. Every status callback first records its status in
 * lastStatus, one field shared by all tasks this listener serves. destroyNotification later reads
 * that field to post a replacement notification through NotificationHelper. The static extra key
 * and channel id are also read by DownloadNotificationItem and NotificationHelper.
 */
package com.telnolia.videoligg.videodxh.notification;

import com.all.video.downloader.free.download.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.exception.FileDownloadGiveUpRetryException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.videodxh.database.VideoDatabase;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;
import com.telnolia.videoligg.videodxh.download.VideoEntry;
import com.telnolia.videoligg.videodxh.download.VideoItemHolder;
import com.telnolia.videoligg.videodxh.finished.FinishedVideosFragment;

import java.io.File;

import javax.net.ssl.SSLException;

public class DownloadNotificationListener extends FileDownloadNotificationListener {
    /**
     * A single public helper instance, typed to DownloadNotificationItem, so other classes can
     * share it.
     */
    public static final FileDownloadNotificationHelper<DownloadNotificationItem> notificationItems = new FileDownloadNotificationHelper<>();
    public static String downloadingExtraKey = "intent_flag_downloading";
    public static String notificationChannelId = "notification_downloader";
    /**
     * Starts at completed, so a destroyNotification that arrives before any callback takes the
     * completed branch. Because all tasks share this field, it holds whichever task reported last.
     */
    private int lastStatus = FileDownloadStatus.completed;

    public DownloadNotificationListener(FileDownloadNotificationHelper helper) {
        super(helper);
    }

    /**
     * Returns the tag only when it is a holder still bound to this task's id. A holder that now
     * shows another task gives null, so its row is left untouched. A tag of another type would
     * throw a ClassCastException.
     */
    private VideoItemHolder findNotificationItem(BaseDownloadTask task) {
        VideoItemHolder holder = (VideoItemHolder) task.getTag();
        if (holder == null || holder.taskId != task.getId()) {
            return null;
        }
        return holder;
    }


    @Override
    protected void started(BaseDownloadTask task) {
        lastStatus = FileDownloadStatus.started;
        // Only the notification is updated here; the holder is not touched until pending,
        // connected or progress.
        super.started(task);

    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        lastStatus = FileDownloadStatus.pending;
        super.pending(task, soFarBytes, totalBytes);
        VideoItemHolder holder = findNotificationItem(task);
        if (holder == null) {
            return;
        }
        holder.updateDownloading(FileDownloadStatus.pending, soFarBytes, totalBytes);
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue,
                     int soFarBytes, int totalBytes) {
        lastStatus = FileDownloadStatus.connected;
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        VideoItemHolder holder = findNotificationItem(task);
        if (holder == null) {
            return;
        }
        holder.updateDownloading(FileDownloadStatus.connected, soFarBytes, totalBytes);
        // Code 1 goes to both screens here, as it also does in paused and error.
        VideoFilesAct.postMessage(1);
        VideoBroAct.sendAction(1);
    }

    @Override
    public void destroyNotification(BaseDownloadTask task) {
        // A task that DownloadListManager no longer holds gets the superclass's default handling.
        // For a listed task, a replacement notification is chosen from lastStatus. There is no
        // progress case, so nothing is posted if the last callback was progress.
        if (DownloadListManager.getInstance().tasks.indexOfValue(task) == -1) {
            super.destroyNotification(task);
            return;
        }
        switch (lastStatus) {
            case FileDownloadStatus.pending:
                NotificationHelper.getNotificationManager().notify(task.getId(), NotificationHelper.buildProgressNotification(VideoBroApp.getContext().getString(R.string.video_waiting), task.getFilename(), 0, true));
                break;
            case FileDownloadStatus.started:
                NotificationHelper.getNotificationManager().notify(task.getId(), NotificationHelper.buildProgressNotification(VideoBroApp.getContext().getString(R.string.video_waiting), task.getFilename(), 0, true));
                break;
            case FileDownloadStatus.connected:
                NotificationHelper.getNotificationManager().notify(task.getId(), NotificationHelper.buildProgressNotification(VideoBroApp.getContext().getString(R.string.video_waiting), task.getFilename(), 0, true));
                break;
            case FileDownloadStatus.completed:
                // Cancelling first clears the progress layout. The builder's parameters are
                // (content, title), so the file name becomes the content text and the completed
                // string becomes the title.
                NotificationHelper.getNotificationManager().cancel(task.getId());
                NotificationHelper.getNotificationManager().notify(task.getId(), NotificationHelper.buildCompletedNotification(task.getFilename(), VideoBroApp.getContext().getString(R.string.video_download_completed)));
                break;
            case FileDownloadStatus.error:
                NotificationHelper.getNotificationManager().notify(task.getId(), NotificationHelper.buildProgressNotification(VideoBroApp.getContext().getString(R.string.video_title_error), task.getFilename(), 0, true));
                break;
            case FileDownloadStatus.paused:
                // An unknown total (0) shows no progress.
                float percent2 = task.getTotalBytes() > 0 ? task.getSoFarBytes() / (float) task.getTotalBytes() : 0;
                String status2 = VideoBroApp.getContext().getString(R.string.video_paused) + "  " + VideoFileUtils.formatFileSizeSi(task.getSoFarBytes(), true) + File.separator + VideoFileUtils.formatFileSizeSi(task.getTotalBytes(), true);
                NotificationHelper.getNotificationManager().notify(task.getId(), NotificationHelper.buildProgressNotification(status2, task.getFilename(), (int) (percent2 * 100), false));
                break;
            case FileDownloadStatus.retry:
                NotificationHelper.getNotificationManager().notify(task.getId(), NotificationHelper.buildProgressNotification(VideoBroApp.getContext().getString(R.string.video_retry), task.getFilename(), 0, true));
                break;
            case FileDownloadStatus.warn:
                NotificationHelper.getNotificationManager().notify(task.getId(), NotificationHelper.buildProgressNotification(VideoBroApp.getContext().getString(R.string.video_title_warning), task.getFilename(), 0, true));
                break;
        }
    }

    @Override
    public void addNotificationItem(BaseDownloadTask task) {
        super.addNotificationItem(task);
    }

    @Override
    protected BaseNotificationItem create(BaseDownloadTask task) {
        // Each task gets its own item, keyed by the task id, so updates for one download replace
        // only that download's notification.
        return new DownloadNotificationItem(task, task.getId(), task.getFilename(), "Notification");
    }

    @Override
    protected boolean disableNotification(BaseDownloadTask task) {
        return super.disableNotification(task);
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {
        lastStatus = FileDownloadStatus.retry;
        super.retry(task, e, soFarBytes, totalBytes);
    }
    @Override
    protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem notificationItem) {
        return super.interceptCancel(task, notificationItem);
    }
    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        lastStatus = FileDownloadStatus.paused;
        super.paused(task, soFarBytes, totalBytes);
        VideoItemHolder holder = findNotificationItem(task);
        if (holder == null) {
            return;
        }
        // The holder shows the paused state, and the task is then dropped from the manager's
        // active list.
        holder.updateNotDownloading(FileDownloadStatus.paused, soFarBytes, totalBytes);
        VideoFilesAct.postMessage(1);
        VideoBroAct.sendAction(1);
        DownloadListManager.getInstance().removeTask(task.getId());
    }
    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        lastStatus = FileDownloadStatus.progress;
        super.progress(task, soFarBytes, totalBytes);
        VideoItemHolder holder = findNotificationItem(task);
        if (holder == null) {
            return;
        }
        holder.updateDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes);
        holder.setSpeed(task.getSpeed());
    }
    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        lastStatus = FileDownloadStatus.error;
        super.error(task, e);
        VideoItemHolder holder = findNotificationItem(task);
        if (holder == null) {
            return;
        }
        // 99: retrying was given up, 98: out of space or SSL failure
        holder.updateNotDownloading(e instanceof FileDownloadGiveUpRetryException ?
                99 : (e instanceof FileDownloadOutOfSpaceException || e instanceof SSLException) ?
                98 : FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
        // A failed task is removed from the active list before the screens are signalled.
        DownloadListManager.getInstance().removeTask(task.getId());
        VideoFilesAct.postMessage(1);
        VideoBroAct.sendAction(1);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        lastStatus = FileDownloadStatus.warn;
        super.warn(task);
    }
    @Override
    protected void completed(BaseDownloadTask task) {
        lastStatus = FileDownloadStatus.completed;
        super.completed(task);
        // The application context is used because this callback has no activity of its own.
        VideoFileUtils.showStyledToast(VideoBroApp.getContext(),VideoBroApp.getContext().getString(R.string.video_finished_fix) + " " +task.getFilename(),R.drawable.toast_background);
        // The entry is looked up after the task's removal. When it is still found, it is added to
        // the database and saved by the manager.
        DownloadListManager.getInstance().removeTask(task.getId());
        VideoEntry videoEntry = DownloadListManager.getInstance().getVideo(task.getId());
        if (videoEntry != null) {
            VideoDatabase.getInstance(VideoBroApp.getContext()).addVideo(videoEntry);
            DownloadListManager.getInstance().saveVideo(videoEntry);
        }
        // The finished counter is incremented even when no entry was found.
        VideoFileUtils.newFinishedCount++;
        // Codes 0 and 1 both go to VideoFilesAct, then 1 to VideoBroAct and 0 to
        // FinishedVideosFragment.
        VideoFilesAct.postMessage(0);
        VideoFilesAct.postMessage(1);
        VideoBroAct.sendAction(1);
        FinishedVideosFragment.sendMessage(0);
    }

}
