/*
 * Shared helpers for the page extractors. They read a meta property, map quality strings to bare
 * numeric labels, and map MIME types to file extensions. They also add a found video URL to
 * VideoCache, and each URL new to the cache starts a ContentLengthThread.
 */
package com.telnolia.videoligg.videodxh.extractor;

import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.videodxh.resolve.ContentLengthThread;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ExtractorUtils {

    /**
     * Accepts either the "720p" or the "720" form and returns the bare number. Anything not
     * listed, such as "" or "4K", becomes "240". A null argument throws NullPointerException, as
     * any switch on a String does.
     */
    public static String normalizeQuality(String q) {
        switch (q) {
            case "2160p":
            case "2160":
                return "2160";
            case "1440p":
            case "1440":
                return "1440";
            case "1080p":
            case "1080":
                return "1080";
            case "1060p":
            case "1060":
                return "1060";
            case "720p":
            case "720":
                return "720";
            case "540p":
            case "540":
                return "540";
            case "480p":
            case "480":
                return "480";
            case "360p":
            case "360":
                return "360";
            case "320p":
            case "320":
                return "320";
            case "288p":
            case "288":
                return "288";
            case "270p":
            case "270":
                return "270";
            case "180p":
            case "180":
                return "180";
            case "160p":
            case "160":
                return "160";
            case "144p":
            case "144":
                return "144";
            case "120p":
            case "120":
                return "120";
            default:
                return "240";
        }
    }

    /**
     * Returns the content attribute of the first element whose property attribute equals
     * propertyValue, for example "og:title". Returns "" when no such element exists, when it has
     * no content attribute, or when any Throwable is raised.
     */
    public static String getMetaContent(Document doc, String propertyValue) {
        try {
            Elements elements = doc.getElementsByAttributeValue("property", propertyValue);
            if (elements.size() > 0) {
                Element element = elements.get(0);
                if (element.hasAttr("content")) {
                    return element.attr("content");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    // registers the entry once per URL and starts resolving it
    public static void enqueueDownload(String videoUrl, String pageUrl, String quality, String pageTitle) {
        // The title is the page title and the quality, e.g. "Clip_720" for quality "720".
        VideoCache.CacheEntry cacheEntry = new VideoCache.CacheEntry();
        cacheEntry.url = videoUrl;
        cacheEntry.title = pageTitle + "_" + quality;
        cacheEntry.pageUrl = pageUrl;
        cacheEntry.quality = quality;
        cacheEntry.downloaded = true;
        // The entry is built even when the URL is already cached and is then dropped, so a
        // repeated URL changes nothing and starts no second thread. The entry is added to the
        // cache before its thread is started.
        if (!VideoCache.hasEntryForUrl(videoUrl)) {
            VideoCache.addEntry(cacheEntry);
            new ContentLengthThread(cacheEntry).start();
        }
    }

    /**
     * Same as enqueueDownload, but also stores the extension.
     */
    public static void enqueueDownloadWithExtension(String videoUrl, String pageUrl, String quality, String pageTitle, String extension) {
        // Differs from enqueueDownload only by setting extension. Deduplication is still by URL
        // alone, so if the URL was queued earlier without an extension, the earlier entry is the
        // one kept.
        VideoCache.CacheEntry cacheEntry = new VideoCache.CacheEntry();
        cacheEntry.url = videoUrl;
        cacheEntry.title = pageTitle + "_" + quality;
        cacheEntry.pageUrl = pageUrl;
        cacheEntry.quality = quality;
        cacheEntry.extension = extension;
        cacheEntry.downloaded = true;
        if (!VideoCache.hasEntryForUrl(videoUrl)) {
            VideoCache.addEntry(cacheEntry);
            new ContentLengthThread(cacheEntry).start();
        }
    }

    /**
     * Both video/webm and audio/webm give "webm". Any other type falls back to "mp4", and a null
     * mime throws NullPointerException from the switch.
     */
    public static String extensionForMime(String mime) {
        switch (mime) {
            case "video/mp4":
                return "mp4";
            case "video/mp2t":
                return "ts";
            case "video/webm":
                return "webm";
            case "audio/webm":
                return "webm";
        }
        return "mp4";
    }
}
