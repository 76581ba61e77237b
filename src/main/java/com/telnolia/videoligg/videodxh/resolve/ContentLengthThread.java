/*
 * Probes a cache entry's URL on its own thread to fill a missing extension from the Content-Type
 * header and the size from Content-Length. It then replaces the entry in VideoCache and posts
 * event 2 for its page when the replace succeeds. When no usable length comes back for a URL
 * containing "dailymotion.com", fetchContentLengthHeader makes a second request with fixed
 * browser-style headers. Any exception sets size to "-1" and still attempts the replace and the
 * event.
 */
package com.telnolia.videoligg.videodxh.resolve;

import android.text.TextUtils;

import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.cache.VideoCache.CacheEntry;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fills in the extension and the byte size (as a string) of an existing entry. "-1" means the
 * size is unknown.
 */
public class ContentLengthThread extends Thread {

    /**
     * run mutates this entry in place, and the same object is then handed to
     * VideoCache.replaceEntry.
     */
    private CacheEntry info;

    public ContentLengthThread(CacheEntry entry) {
        info = entry;
    }

    /**
     * Opens a separate connection whose Referer, User-Agent and Cookie are set by hand instead of
     * by VideoFileUtils.setConnectionHeaders. It returns the reported length or -1. A failure to
     * connect propagates to run's catch, which stores "-1".
     */
    private int fetchContentLengthHeader(CacheEntry entry) throws IOException {
        URLConnection conn = null;
        int contentLength = -1;

        try {
            URL url = new URL(entry.url);
            conn = url.openConnection();

            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.addRequestProperty("Referer", entry.url);
            conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 8.0.0) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Focus/9.0 Chrome/73.0.3683.75 Mobile Safari/537.36");
            conn.addRequestProperty("Cookie", "ts=<TS>; v1st=<V1ST>; client_token=<CLIENT_TOKEN>; ff=on; lang=vi_VN; fban=<FBAN>; _csrf/link=<CSRF_TOKEN>; dmvk=<DMVK>; damd=<DAMD>");

            conn.connect();
            contentLength = conn.getContentLength();
        } finally {
            // Close the connection's input stream
            if (conn != null) {
                try {
                    // Closing the input stream releases the connection. getInputStream can itself
                    // throw, for example on an HTTP error status; that IOException is only
                    // printed, so the length already read is still returned.
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // getContentLength gives -1 when the header is missing or unparsable, and zero is folded
        // into -1 too, so callers test a single value.
        if (contentLength <= 0) {
            contentLength = -1;
        }
        return contentLength;
    }

    @Override
    public void run() {
        try {
            if (info != null) {
                URL u = new URL(info.url);
                URLConnection conn = u.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                VideoFileUtils.setConnectionHeaders(conn, info.url);
                conn.connect();
                // The raw Content-Type is read even when the entry already has an extension; it is
                // used only by the switch below.
                String extension = conn.getContentType();
                if (info.extension == null || TextUtils.isEmpty(info.extension)) {
                    // The switch runs on the raw header. No content type, like a charset suffix,
                    // falls to the default case.
                    switch (extension == null ? "" : extension) {
                        case "video/mp2t":
                            extension = "ts";
                            break;
                        case "video/webm":
                            extension = "webm";
                            break;
                        case "audio/webm":
                            extension = "webm";
                            break;
                        case "video/mp4":
                        default:
                            extension = "mp4";
                            break;
                    }
                    info.extension = extension;
                }
                // Comes from the first connection as an int, so a body larger than
                // Integer.MAX_VALUE bytes reports -1 and is treated as unknown.
                int videoSize = conn.getContentLength();
                // retry with browser headers when the length is missing
                if (videoSize <= 0 && info.url.contains("dailymotion.com")) {
                    videoSize = fetchContentLengthHeader(info);
                }
                if (videoSize <= 0) {
                    info.size = "-1";
                } else {
                    info.size = String.valueOf(videoSize);
                }

                // Event 2 is posted only when replaceEntry returns true.
                if (VideoCache.replaceEntry(info)) {
                    VideoBroAct.postEvent(2, info.pageUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the size as unknown, so a failed probe still leaves the entry with a size
            // value.
            info.size = "-1";
            if (VideoCache.replaceEntry(info)) {
                VideoBroAct.postEvent(2, info.pageUrl);
            }
        }
    }
}
