/*
 * Sends a one-way report of a page where no video was found. The report is a URL-encoded form,
 * POSTed on a new background thread to the address stored in DownloadConfig. The caller gets no
 * result, and failures are only printed.
 */
package com.telnolia.videoligg.cache;

import android.content.Context;
import android.text.TextUtils;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.config.DownloadConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the app's report endpoint (a setting) of a page where no video was found.
 */
public final class IssueReporter {

    private IssueReporter() {
    }

    /**
     * Posts the site, the page, the app and the language as a form in the background; with no
     * endpoint set nothing is sent.
     */
    public static void reportAsync(Context context, String site, String url) {
        // The endpoint is read from settings on every call, so a changed address applies to the
        // next report.
        final String endpoint = new DownloadConfig(context).getReportUrl();
        if (TextUtils.isEmpty(endpoint)) {
            return;
        }
        try {
            // Each value is URL-encoded; for a site "my site" the form starts site=my+site&url=. A
            // null site or url makes encode throw, which the outer catch prints, and no thread is
            // started.
            final String form = "site=" + URLEncoder.encode(site, "UTF-8")
                    + "&url=" + URLEncoder.encode(url, "UTF-8")
                    + "&app=" + URLEncoder.encode(context.getString(R.string.video_app_name) + " "
                    + context.getString(R.string.video_version_name), "UTF-8")
                    + "&lang=" + URLEncoder.encode(VideoFileUtils.getLanguageCode(context), "UTF-8");
            // Each report gets its own thread, so this method returns at once without waiting for
            // the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(endpoint).openConnection();
                        // Connecting and reading each give up after 10 seconds, so a stalled
                        // endpoint ends the thread instead of holding it.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(form.getBytes("UTF-8"));
                        }
                        // Reading the response code completes the request and waits for the
                        // server's answer; the code itself is not checked.
                        connection.getResponseCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            // Runs on success and failure alike and releases the connection.
                            connection.disconnect();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
