/*
 * Fetches a page with Jsoup and uses its og:title meta content as the title when one is present.
 * It then scans every element nested inside a video element and, for each source element, enqueues
 * a download built from its label quality, its src and an extension derived from its type.
 * getMetaProperty supplies the title lookup, and parseHtmlSources does the fetch, scan and
 * enqueue. Once the fetch has been attempted, event 2 is posted for pageUrl in the finally block,
 * whether the fetch failed, nothing was found or downloads were enqueued.
 */
package com.telnolia.videoligg.videodxh.extractor;

import android.text.TextUtils;

import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses HTML source elements to find video sources.
 */
public class HtmlSourceParser {
    /**
     * Returns the content attribute of the first element whose property attribute equals the given
     * value. It returns "" when nothing matches, when the first match has no content, or when the
     * lookup throws, so callers only need an isEmpty check.
     */
    private static String getMetaProperty(Document document, String property) {
        try {
            Elements els = document.getElementsByAttributeValue("property", property);
            if (els.size() > 0) {
                Element el = els.get(0);
                if (el.hasAttr("content")) {
                    return el.attr("content");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void parseHtmlSources(String url, String pageUrl, String title) {
        // An empty url returns here, before the try, so no event is posted in this case.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // The fetch uses a 10-second timeout. A failed fetch throws into the outer catch and
            // skips the scan, but the finally block still posts the event.
            Document d = Jsoup.connect(url).timeout(10_000).get();
            String newTitle = getMetaProperty(d, "og:title");
            if (!TextUtils.isEmpty(newTitle)) {
                title = newTitle;
            }
            // "video *" matches all descendants, not only direct children, so nested source
            // elements are found as well. The loop filters them by tag name.
            Elements allHtmlElements = d.select("video *");
            // check all HTML elements and look for <source> elements
            for (Element el : allHtmlElements) {
                // Each element has its own try, so an exception on one source element is logged
                // and the scan moves on to the next.
                try {
                    if (el.tagName().equals("source")) {
                        // 240 is the quality used when the element has neither label attribute.
                        String currentQuality = "240";
                        String currentExtension = null;
                        if (el.hasAttr("label")) {
                            currentQuality = el.attr("label");
                            currentQuality = ExtractorUtils.normalizeQuality(currentQuality);
                        } else if (el.hasAttr("default label")) {
                            currentQuality = el.attr("default label");
                            currentQuality = ExtractorUtils.normalizeQuality(currentQuality);
                        }
                        String videoUrl = null;
                        if (el.hasAttr("src")) {
                            videoUrl = el.attr("src");
                            // An empty src skips this element without enqueuing anything.
                            if (TextUtils.isEmpty(videoUrl)) continue;
                        }
                        if (el.hasAttr("type")) {
                            String mimeType = el.attr("type");
                            // An empty type also skips the element. When there is no type
                            // attribute at all, the extension stays null.
                            if (TextUtils.isEmpty(mimeType)) continue;
                            currentExtension = ExtractorUtils.extensionForMime(mimeType);
                        }
                        ExtractorUtils.enqueueDownloadWithExtension(videoUrl, pageUrl, currentQuality, title, currentExtension);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }
}
