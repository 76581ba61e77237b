/*
 * Renders one download's notification through a custom layout with a title, a status line and a
 * progress bar. The constructor builds the builder, content intent and layout once.
 * FileDownloader's notification helper then calls show repeatedly. Each call rewrites the layout
 * and reposts under the same id, so every update replaces the previous notification. On Android O
 * and later the constructor also registers the low-importance channel that the builder names.
 */
package com.telnolia.videoligg.videodxh.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.all.video.downloader.free.download.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.VideoMainAct;
import com.telnolia.videoligg.cache.VideoFileUtils;

import java.io.File;

public class DownloadNotificationItem extends BaseNotificationItem {
    /**
     * The builder and remoteViews are reused by every show call, so any text set earlier stays on
     * the layout until it is overwritten.
     */
    private NotificationCompat.Builder builder;
    private RemoteViews remoteViews;
    private PendingIntent pendingIntent;
    /**
     * The task is read only to get its current speed while the status is progress.
     */
    private BaseDownloadTask task;

    public DownloadNotificationItem(BaseDownloadTask task, int id, String filename, String desc) {
        super(id, filename, desc);
        this.task = task;
        Intent intent = new Intent(VideoBroApp.getContext(), VideoMainAct.class);
        intent.putExtra(DownloadNotificationListener.downloadingExtraKey, true);
        // The request code is the current time in milliseconds cast to int, so items created at
        // different moments get separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras
        // if a code repeats. The intent sets the downloading extra to true.
        pendingIntent = PendingIntent.getActivity(VideoBroApp.getContext(),
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(VideoBroApp.getContext(),
                DownloadNotificationListener.notificationChannelId);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(VideoBroApp.getContext().getResources(),
                R.mipmap.ic_launcher));
        remoteViews = new RemoteViews(VideoBroApp.getContext().getPackageName(), R.layout.video_not_downing);
        builder.setContent(remoteViews);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            NotificationChannel channel;
            // Posting to a channel fails on O and later unless the channel exists. Re-creating a
            // channel with an id that already exists updates it rather than adding a second one.
            channel = new NotificationChannel(DownloadNotificationListener.notificationChannelId, VideoBroApp.getContext().getString(R.string.video_app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) VideoBroApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void show(boolean statusChanged, int status, boolean isIndeterminant) {
        String title = getTitle();
        String content = "";
        // Statuses without a case, such as completed or connected, leave content empty. The
        // text-update step below is then skipped, and the previous status line stays visible.
        switch (status) {
            case FileDownloadStatus.pending:
                content = VideoBroApp.getContext().getString(R.string.video_waiting);
                break;
            case FileDownloadStatus.started:
                content = VideoBroApp.getContext().getString(R.string.video_started);
                break;
            case FileDownloadStatus.progress:
                // The task's speed is scaled by 1000 before SI formatting. The ".toUpperCase()"
                // applies only to "/s  ", which gives "/S  ". The line reads speed, "/S", two
                // spaces, then so-far and total joined by File.separator, which is "/" on Android.
                content = VideoFileUtils.formatFileSizeSi(task.getSpeed() * 1000, true) + "/s  ".toUpperCase() + VideoFileUtils.formatFileSizeSi(getSofar(), true) + File.separator + VideoFileUtils.formatFileSizeSi(getTotal(), true);
                break;
            case FileDownloadStatus.error:
                content = VideoBroApp.getContext().getString(R.string.video_title_error);
                break;
            case FileDownloadStatus.paused:
                content = VideoBroApp.getContext().getString(R.string.video_paused) + "  " + VideoFileUtils.formatFileSizeSi(getSofar(), true) + File.separator + VideoFileUtils.formatFileSizeSi(getTotal(), true);
                break;
            case FileDownloadStatus.warn:
                content = VideoBroApp.getContext().getString(R.string.video_title_warning);
                break;
            case FileDownloadStatus.retry:
                content = VideoBroApp.getContext().getString(R.string.video_retry);
                break;
        }
        // An empty title or content is skipped rather than written, so the layout keeps its
        // earlier value.
        if (!TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(R.id.video_content_title, title);
        }
        if (!TextUtils.isEmpty(content)) {
            remoteViews.setTextViewText(R.id.video_content_text, content);
        }
        // The bar's maximum is the total byte count, and a negative so-far value is clamped to 0
        // before it is drawn.
        remoteViews.setProgressBar(R.id.video_progress_bar, getTotal(), getSofar() < 0 ? 0 : getSofar(), !isIndeterminant);
        // The ticker is set only when the status changed, so progress-only updates don't repeat
        // it.
        if (statusChanged) {
            builder.setTicker(content);
        }
        // Notifying with the item's fixed id replaces the earlier notification instead of adding
        // one.
        getManager().notify(getId(), builder.build());
    }
}
