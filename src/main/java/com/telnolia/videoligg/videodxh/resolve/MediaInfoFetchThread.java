/*
 * Probes a candidate media URL on its own thread. When the response's content-type mentions video
 * or audio, it fills the entry's extension, title and size and registers the entry in VideoCache.
 * The entry is first offered to replaceEntry and the page URL is recorded as seen. For pages
 * matched by isSocialMediaUrl, earlier entries for that page are dropped, and the entry is then
 * added unless one with the same URL exists. A non-media response or a missing content type leaves
 * the cache unchanged, while event 6 is posted for the page whenever the entry is non-null.
 */
package com.telnolia.videoligg.videodxh.resolve;

import android.text.TextUtils;

import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.cache.VideoCache.CacheEntry;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.videodxh.extractor.ExtractorUtils;

import java.net.URL;
import java.net.URLConnection;

public class MediaInfoFetchThread extends Thread {

    /**
     * run fills this object in place, and addEntry then stores this same object in the cache.
     */
    private CacheEntry info;

    public MediaInfoFetchThread(CacheEntry cacheEntry) {
        info = cacheEntry;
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

                String contentType = conn.getHeaderField("content-type");
                if (contentType != null) {
                    // Lowercasing makes the video/audio test and the MIME-to-extension mapping
                    // ignore case.
                    String contentTypeLower = contentType.toLowerCase();
                    if (contentTypeLower.contains("video") || contentTypeLower.contains("audio")) {
                        String contentLength = conn.getHeaderField("content-length");
                        if (TextUtils.isEmpty(contentLength)) {
                            // A missing length becomes an empty string, not null, and is stored as
                            // the size.
                            contentLength = "";
                        }
                        // The extension is derived from the MIME type only when the entry has
                        // none, so an extension set earlier is kept.
                        if (info.extension == null || TextUtils.isEmpty(info.extension)) {
                            info.extension = ExtractorUtils.extensionForMime(contentTypeLower);
                        }
                        // Takes the file name before the extension as the title. For
                        // ".../clip.mp4?x=1" with extension "mp4" the title is "clip". If the
                        // extension is absent, a timestamp is used instead.
                        if (info.url.contains("." + info.extension)) {
                            int videoExtensionIndex = info.url.indexOf("." + info.extension);
                            String oneNameBeforeExtension = info.url.substring(0, videoExtensionIndex);

                            // Only the text after the last slash of the prefix is kept; a prefix
                            // with no slash becomes the whole title.
                            if (oneNameBeforeExtension.contains("/")) {
                                int startIndex = oneNameBeforeExtension.lastIndexOf("/");
                                oneNameBeforeExtension = oneNameBeforeExtension.substring(startIndex + 1);
                            }
                            info.title = oneNameBeforeExtension;
                        } else {
                            info.title = String.valueOf(System.currentTimeMillis());
                        }

                        // The raw header string is stored, so the size may be "" where
                        // ContentLengthThread would store "-1".
                        info.size = contentLength;

                        if (VideoCache.replaceEntry(info)) {
                            VideoBroAct.postEvent(2, info.pageUrl);
                        }
                        // Records the page as seen, so UrlDispatchThread's
                        // containsUniqueUrl(pageUrl) checks treat later requests for it as
                        // repeats.
                        if (!VideoCache.containsUniqueUrl(info.pageUrl)) {
                            VideoCache.addUniqueUrl(info.pageUrl);
                        }
                        // For pages that isSocialMediaUrl matches, previous entries are cleared
                        // before this one is added, so only the newest stays; the shared entry
                        // list loses this page's entries only.
                        if (VideoCache.isSocialMediaUrl(info.pageUrl)) {
                            // Holding the list's monitor makes the removal atomic with respect to
                            // other code that synchronizes on VideoCache.entries.
                            synchronized (VideoCache.entries) {
                                VideoCache.entries.removeAll(VideoCache.getEntries(info.pageUrl));
                            }
                            VideoCache.clearEntries(info.pageUrl);
                        }
                        // The hasEntryForUrl check keeps an entry with the same media URL from
                        // being added a second time.
                        if (!VideoCache.hasEntryForUrl(info.url)) {
                            VideoCache.addEntry(info);
                            VideoBroAct.postEvent(2, info.pageUrl);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(info != null) {
                // Because this runs in finally, listeners get event 6 after success, after a
                // non-media response, or after an exception.
                VideoBroAct.postEvent(6, info.pageUrl);
            }
        }
    }
}
