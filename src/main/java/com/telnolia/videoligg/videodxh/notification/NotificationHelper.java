/*
 * Builds the notifications that DownloadNotificationListener.destroyNotification posts in place of
 * a task's live item. One is a progress layout with a 0–100 bar; the other is a completed layout
 * stamped with the current time that clears itself when tapped. Both builders make a new content
 * intent to VideoMainAct, with the downloading extra set to true for progress and false for
 * completed. Both register the shared low-importance channel on Android O and later before
 * returning.
 */
package com.telnolia.videoligg.videodxh.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.VideoMainAct;

import java.text.DateFormat;
import java.util.Calendar;

public class NotificationHelper {
    /**
     * The content text comes first and the title second. Progress is a percentage against a fixed
     * maximum of 100, and the value is ignored when indeterminate is true.
     */
    public static Notification buildProgressNotification(String content, String title,
                                                         int progress, boolean indeterminate) {
        Intent intent = new Intent(VideoBroApp.getContext(), VideoMainAct.class);
        intent.putExtra(DownloadNotificationListener.downloadingExtraKey, true);
        // The request code comes from the current time, as in DownloadNotificationItem, and
        // FLAG_UPDATE_CURRENT refreshes extras when a code repeats.
        PendingIntent errorPendingIntent = PendingIntent.getActivity(VideoBroApp.getContext(),
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(VideoBroApp.getContext(),
                DownloadNotificationListener.notificationChannelId);
        builder.setContentIntent(errorPendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(VideoBroApp.getContext().getResources(),
                R.mipmap.ic_launcher));
        RemoteViews remoteViews = new RemoteViews(VideoBroApp.getContext().getPackageName(), R.layout.video_not_downing);
        remoteViews.setTextViewText(R.id.video_content_title, title);
        remoteViews.setTextViewText(R.id.video_content_text, content);
        remoteViews.setProgressBar(R.id.video_progress_bar, 100, progress, indeterminate);
        builder.setContent(remoteViews);
        // The channel is registered before the notification is returned. The caller's notify call
        // therefore finds the channel on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel cha_video = new NotificationChannel(DownloadNotificationListener.notificationChannelId, VideoBroApp.getContext().getString(R.string.video_app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager video_manager = (NotificationManager) VideoBroApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            video_manager.createNotificationChannel(cha_video);
        }

        return builder.build();
    }

    /**
     * The listener passes the file name as content and the completed string as title.
     */
    public static Notification buildCompletedNotification(String content, String title) {
        Intent intent = new Intent(VideoBroApp.getContext(), VideoMainAct.class);
        intent.putExtra(DownloadNotificationListener.downloadingExtraKey, false);
        PendingIntent errorPendingIntent = PendingIntent.getActivity(VideoBroApp.getContext(),
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(VideoBroApp.getContext(),
                DownloadNotificationListener.notificationChannelId);
        builder.setContentIntent(errorPendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(VideoBroApp.getContext().getResources(),
                R.mipmap.ic_launcher));
        RemoteViews remoteViews = new RemoteViews(VideoBroApp.getContext().getPackageName(), R.layout.video_not_downed);
        remoteViews.setTextViewText(R.id.video_content_title, title);
        remoteViews.setTextViewText(R.id.video_content_text, content);
        // The time uses the default locale's short style, for example "3:05 PM" in a US locale.
        remoteViews.setTextViewText(R.id.video_timestamp, DateFormat.getTimeInstance(DateFormat.SHORT).format(Calendar.getInstance().getTime()));
        builder.setContent(remoteViews);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel cha_video = new NotificationChannel(DownloadNotificationListener.notificationChannelId, VideoBroApp.getContext().getString(R.string.video_app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager video_manager = (NotificationManager) VideoBroApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            video_manager.createNotificationChannel(cha_video);
        }
        return builder.build();
    }

    /**
     * The system service is fetched through the application context on each call; no manager is
     * cached.
     */
    public static NotificationManager getNotificationManager() {
        return (NotificationManager) VideoBroApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
