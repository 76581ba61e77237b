package com.telnolia.videoligg.videodxh.resolve;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.cache.VideoCache.CacheEntry;
import com.telnolia.videoligg.videodxh.extractor.EncodingsExtractor;
import com.telnolia.videoligg.videodxh.extractor.HtmlSourceParser;
import com.telnolia.videoligg.videodxh.extractor.MediaDefinitionExtractor;
import com.telnolia.videoligg.videodxh.extractor.MediaDefinitionParser;
import com.telnolia.videoligg.videodxh.extractor.Mp4Scraper;
import com.telnolia.videoligg.videodxh.extractor.ProgressiveJsonParser;
import com.telnolia.videoligg.videodxh.extractor.QualitiesParser;
import com.telnolia.videoligg.videodxh.extractor.RegexStreamParser;
import com.telnolia.videoligg.videodxh.extractor.ScriptMediaParser;
import com.telnolia.videoligg.videodxh.extractor.StreamPageParser;
import com.telnolia.videoligg.videodxh.extractor.VideoUrlExtractor;

public class UrlDispatchThread extends Thread {

    /**
     * Used only as the context argument for the VideoCache site-key checks.
     */
    private Activity activity;
    private String url;
    private String originUrl;
    private String pageTitle;

    public UrlDispatchThread(Activity activity, String url, String originUrl, String pageTitle) {
        this.activity = activity;
        this.url = url;
        this.originUrl = originUrl;
        this.pageTitle = pageTitle;
    }

    /**
     * Dedupes on pageUrl: the first call for a page claims it and parses candidateUrl's qualities,
     * and later calls only post event 2 for the page.
     */
    private void handleDirect(String candidateUrl, String pageUrl, String pageTitle) {
        if (!VideoCache.containsUniqueUrl(pageUrl)) {
            VideoCache.addUniqueUrl(pageUrl);
            QualitiesParser.parseQualities(candidateUrl, pageUrl, pageTitle);
        } else {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }

    /**
     * Returns false when candidateUrl was new and has just been claimed, meaning the caller should
     * parse it. Returns true for a repeat, after posting event 2 for originUrl.
     */
    private boolean tryClaim(String candidateUrl) {
        if (!VideoCache.containsUniqueUrl(candidateUrl)) {
            VideoCache.addUniqueUrl(candidateUrl);
            return false;
        }
        VideoBroAct.postEvent(2, originUrl);
        return true;
    }

    // Parses the number between the last two slashes of the path
    private long parseIdFromPath(String urlPath) {
        try {
            int i = urlPath.length() - 1;
            int slashLast = 0;
            int slashPrev = 0;

            while (i > 0) {
                if (slashPrev > 0 && slashLast > 0) {
                    break;
                }
                if (urlPath.charAt(i) == '/') {
                    if (slashLast == 0) {
                        slashLast = i;
                    } else {
                        slashPrev = i;
                    }
                }
                i--;
            }
            return Long.parseLong(urlPath.substring(slashPrev + 1, slashLast));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * The duplicate key here is pageUrl, not jsonUrl.
     */
    private void handleVia(String jsonUrl, String pageUrl, String pageTitle) {
        if (!VideoCache.containsUniqueUrl(pageUrl)) {
            VideoCache.addUniqueUrl(pageUrl);
            // Only the first request for a page fetches jsonUrl, which may be a player URL that
            // run built rather than the intercepted one.
            ProgressiveJsonParser.parseProgressiveJson(jsonUrl, pageUrl, pageTitle);
        } else {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }

    private void queueProbe(String url, String pageUrl, String pageTitle) {
        // Pages containing vimeo.com or dailymotion.com are never probed here, and neither are
        // URLs VideoCache already knows as video URLs.
        if (!TextUtils.isEmpty(pageUrl) && (pageUrl.contains("vimeo.com") || pageUrl.contains("dailymotion.com"))) {
            return;
        }
        if (!TextUtils.isEmpty(url) && !VideoCache.isKnownVideoUrl(url)) {
            CacheEntry entry = new CacheEntry();
            entry.url = url;
            entry.title = pageTitle;
            entry.pageUrl = pageUrl;
            entry.downloaded = false;

            // A fresh entry is started only when the cache has none for this URL.
            // MediaInfoFetchThread repeats this check before adding, because it runs later.
            if (!VideoCache.hasEntryForUrl(url)) {
                Thread t = new MediaInfoFetchThread(entry);
                t.start();
            }
        }
    }

    @Override
    public void run() {
        try {
            // Checked first, so player URLs never reach the vimeo .mp4 or site-key branches; the
            // intercepted URL itself is passed as jsonUrl.
            if (url.contains("https://player.vimeo.com/video/")) {
                handleVia(url, originUrl, pageTitle);
                return;
            }
            // Below API 22, Vimeo MP4 links are resolved through the player URL
            if (url.contains("vimeo") && url.endsWith(".mp4") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                long vimeoVideoId = parseIdFromPath(url);
                if (vimeoVideoId > 0L) {
                    // This local variable shadows the url field only inside this block.
                    String url = "https://player.vimeo.com/video/" + vimeoVideoId;
                    handleVia(url, originUrl, pageTitle);
                    return;
                }
                handleVia(url, originUrl, pageTitle);
                return;
            }
            if (url.contains("dailymotion.com")) {
                if (url.contains("dailymotion.com/player/metadata/video/")) {
                    // Metadata URLs are parsed directly, with originUrl as the page key.
                    handleDirect(url, originUrl, pageTitle);
                    return;
                } else {
                    try {
                        // The ID is the last path segment, cut before "?playlist" when that
                        // follows it: ".../video/x7abc?playlist=p1" gives "x7abc". An empty
                        // segment, such as a URL ending in "/", ends the thread without parsing.
                        int slashIndex = url.lastIndexOf('/');
                        int notationIndex = url.lastIndexOf("?playlist");
                        String videoId = "";
                        if (notationIndex > slashIndex + 1) {
                            videoId = url.substring(slashIndex + 1, notationIndex);
                        } else {
                            videoId = url.substring(slashIndex + 1);
                        }
                        if (!TextUtils.isEmpty(videoId)) {
                            String metadataUrl = "https://www.dailymotion.com/player/metadata/video/" + videoId;
                            // Here the intercepted url, not originUrl, is the page key for the
                            // dedupe check and events.
                            handleDirect(metadataUrl, url, pageTitle);
                            return;
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

            // Each site-key block claims url through tryClaim and passes url as both source and
            // page URL. The first matching block returns, so the order of these blocks decides
            // which extractor handles a URL that matches several keys.
            if (VideoCache.matchesSiteKeyI(activity, url) || VideoCache.matchesSiteKeyI(activity, originUrl)) {
                if (!tryClaim(url)) {
                    HtmlSourceParser.parseHtmlSources(url, url, pageTitle);
                    return;
                }
                return;
            }
            if (VideoCache.matchesSiteKeyB(activity, url)
                    || VideoCache.matchesSiteKeyC(activity, url)
                    || VideoCache.matchesSiteKeyB(activity, originUrl)
                    || VideoCache.matchesSiteKeyC(activity, originUrl)) {
                if (!tryClaim(url)) {
                    ScriptMediaParser.parseScriptMediaDefinitions(url, url, pageTitle);
                    return;
                }
                return;
            }
            if (VideoCache.matchesSiteKeyD(activity, url) || VideoCache.matchesSiteKeyE(activity, url) || VideoCache.matchesSiteKeyH(activity, url) ||
                    VideoCache.matchesSiteKeyD(activity, originUrl) || VideoCache.matchesSiteKeyE(activity, originUrl) || VideoCache.matchesSiteKeyH(activity, originUrl)) {
                if (!tryClaim(url)) {
                    VideoUrlExtractor.extractHighLow(url, url, pageTitle);
                    return;
                }
                return;
            }
            if (VideoCache.matchesSiteKeyF(activity, url) || VideoCache.matchesSiteKeyF(activity, originUrl)) {
                if (!tryClaim(url)) {
                    Mp4Scraper.extractMp4(url, url, pageTitle);
                    return;
                }
                return;
            }

            if (VideoCache.matchesSiteKeyG(activity, url) || VideoCache.matchesSiteKeyG(activity, originUrl)) {
                if (!tryClaim(url)) {
                    MediaDefinitionExtractor.extractMediaDefinition(url, url, pageTitle);
                    return;
                }
                return;
            }
            if (VideoCache.matchesSiteKeyJ(activity, url) || VideoCache.matchesSiteKeyJ(activity, originUrl)) {
                if (!tryClaim(url)) {
                    EncodingsExtractor.extractEncodings(url, url, pageTitle);
                    return;
                }
                return;
            }
            if (VideoCache.matchesSiteKeyK(activity, url) || VideoCache.matchesSiteKeyK(activity, originUrl)) {
                if (!tryClaim(url)) {
                    MediaDefinitionParser.parseMediaDefinitions(url, url, pageTitle);
                    return;
                }
                return;
            }
            if (VideoCache.matchesSiteKeyO(activity, url) || VideoCache.matchesSiteKeyO(activity, originUrl)) {
                if (!tryClaim(url)) {
                    RegexStreamParser.parseStreamUrls(url, url, pageTitle);
                    return;
                }
                return;
            }
            // A match on key P continues only when url also matches key Q; otherwise the method
            // returns without probing. The claim here is on originUrl, and parseStreamPage runs
            // whatever tryClaim returns.
            if (VideoCache.matchesSiteKeyP(activity, originUrl) || VideoCache.matchesSiteKeyP(activity, url)) {
                if (VideoCache.matchesSiteKeyQ(activity, url)) {
                    tryClaim(originUrl);

                    StreamPageParser.parseStreamPage(url, originUrl, pageTitle);
                }
                return;
            }

            // fall back to probing the URL's content type
            queueProbe(url, originUrl, pageTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
