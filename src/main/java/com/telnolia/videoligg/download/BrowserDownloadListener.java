/*
 * Handles downloads that a WebView reports: it asks for storage read and write permissions, then
 * shows a confirmation dialog titled with the guessed file name and showing the size. On confirm
 * it builds a VideoCache entry and registers it with DownloadListManager. It turns the entry into
 * a download task through VideoFileUtils, adds and starts the task, shows a toast and sends four
 * actions to VideoBroAct. The constructor injects the fields from the app component before any
 * callback can read them.
 */
package com.telnolia.videoligg.download;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.all.video.downloader.free.download.R;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.data.local.DataRepository;
import com.telnolia.videoligg.dialog.DialogUtils;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.cache.UrlUtils;
import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.videodxh.download.DownloadListManager;

import javax.inject.Inject;

public class BrowserDownloadListener implements DownloadListener {

    @Inject
    InjectableBase baseHelper;

    @Inject
    DownloadConfig downloadConfig;

    @Inject
    DataRepository component;

    /**
     * Used for the permission request, string lookups, the dialog and the toast, so it must be a
     * live Activity when a download starts.
     */
    private final Activity activity;

    public BrowserDownloadListener(Activity activity) {
        // Injection runs first so that downloadConfig is set before onDownloadStart can use it.
        VideoBroApp.getAppComponent().inject(this);
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, final String contentDisposition, String mimetype, final long contentLength) {
        // The permission prompt appears only if the permissions are not already held; all of the
        // dialog work happens in onGranted.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // The name is guessed from the Content-Disposition header, the URL and the
                        // MIME type together.
                        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        String sizeString = "";
                        // A zero or negative length means the size is unknown, so the localized
                        // unknown-size text is shown instead of a formatted byte count.
                        if(contentLength>0){
                            sizeString = Formatter.formatFileSize(activity, contentLength);
                        }else{
                            sizeString = activity.getString(R.string.video_unknown_size);
                        }
                        final String size = sizeString;
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // An empty URL closes the dialog without creating an entry
                                        // or a task.
                                        if(TextUtils.isEmpty(url))
                                            return;
                                        VideoCache.CacheEntry newEntry = new VideoCache.CacheEntry();
                                        // With no dot, the whole file name is the title and the
                                        // extension is left unset.
                                        newEntry.title = fileName;
                                        if(fileName.contains(".")){
                                            // Split at the last dot, so "clip.part.mp4" gives
                                            // title "clip.part" and extension "mp4".
                                            newEntry.title = fileName.substring(0, fileName.lastIndexOf("."));
                                            newEntry.extension = fileName.substring(fileName.lastIndexOf(".")+1);
                                        }
                                        newEntry.url = url;
                                        // The page URL is the base of the download URL itself, not
                                        // the page the user was viewing.
                                        newEntry.pageUrl = UrlUtils.getBaseUrl(url);
                                        // The length is stored as a decimal string, so an unknown
                                        // length keeps its raw value, such as "0" or a negative
                                        // number.
                                        newEntry.size = ""+contentLength;
                                        newEntry.downloaded = false;
                                        // createEntry registers the entry with the config, and the
                                        // task is built from that entry. addTask comes before
                                        // startTask so the manager already tracks the task when it
                                        // runs.
                                        com.liulishuo.filedownloader.BaseDownloadTask task = VideoFileUtils.createDownloadTask(DownloadListManager.getInstance().createEntry(newEntry, downloadConfig), downloadConfig);
                                        DownloadListManager.getInstance().addTask(task);
                                        DownloadListManager.getInstance().startTask(task);
                                        VideoFileUtils.showStyledToast(activity, activity.getString(R.string.video_start_downloading), R.drawable.toast_background);
                                        // Four actions are sent to VideoBroAct in this fixed order
                                        // after the task starts.
                                        VideoBroAct.sendAction(1);
                                        VideoBroAct.sendAction(0);
                                        VideoBroAct.sendAction(5);
                                        VideoBroAct.sendAction(4);
                                        break;
                                    // Cancel does nothing beyond closing the dialog.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        // Both buttons share one listener, which tells them apart by the which
                        // argument.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                        String download_string = activity.getString(R.string.video_dialog_download, size);
                        // The message inserts the size text into the download string, and both
                        // button labels are wrapped in black font markup.
                        android.support.v7.app.AlertDialog dialog = builder.setTitle(fileName)
                            .setMessage(download_string)
                            .setPositiveButton(Html.fromHtml("<font color='#000000'>" + activity.getResources().getString(R.string.video_action_download) + "</font>"), dialogClickListener)
                            .setNegativeButton(Html.fromHtml("<font color='#000000'>" + activity.getResources().getString(R.string.video_action_cancel) + "</font>"), dialogClickListener)
                            .show();
                        // Extra setup is applied after show(), so it works on the dialog that is
                        // already displayed.
                        DialogUtils.setupDialog(activity, dialog);
                        Log.i("LightningDownloader", "Downloading: " + fileName);
                    }

                    // A denied permission is ignored, so no dialog is shown and nothing is
                    // downloaded.
                    @Override
                    public void onDenied(String permission) {

                    }
                });
    }

}
