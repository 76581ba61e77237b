package com.telnolia.videoligg.videodxh.extractor;

import android.text.TextUtils;

import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import org.jsoup.Jsoup;

/**
 * Fetches a stream page and hands its HTML to RegexStreamParser, which reports status 2 for the
 * page; a page that cannot be fetched reports it here.
 */
public class StreamPageParser {

    public static void parseStreamPage(String url, String pageUrl, String pageTitle) {
        // With no url nothing is fetched and no status is reported.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // A blocking network call that waits up to ten seconds, so it must run off the main
            // thread.
            String html = Jsoup.connect(url).timeout(10000).get().html();
            RegexStreamParser.parseStreamUrls(pageTitle, pageUrl, html);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one thrown by the parser, reports status 2.
            VideoBroAct.postEvent(2, pageUrl);
        }
    }
}
