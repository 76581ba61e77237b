/*
 * Downloads a page, reads the first "var encodings = [...];" assignment in each inline script, and
 * turns every entry with a file name into a download through ExtractorUtils.enqueueDownload.
 * Playlist (.m3u8) entries are skipped. Entries are labelled with the page's og:title, or with the
 * caller's title when that is empty. Once the fetch is attempted, a completion event for pageUrl
 * is posted whether or not anything was found.
 */
package com.telnolia.videoligg.videodxh.extractor;

import android.text.TextUtils;

import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EncodingsExtractor {

    // prefixes protocol-relative URLs with "http:"
    private static String ensureHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return "http:" + url;
    }

    /**
     * The page is fetched from url, but cache entries and the completion event use pageUrl. An
     * empty url returns before the try, so no event is posted.
     */
    public static void extractEncodings(String url, String pageUrl, String pageTitle) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            // Blocking HTTP GET with a 10000 ms timeout; any failure here skips to the catch and
            // then the finally.
            Document doc = Jsoup.connect(url).timeout(10000).get();

            String title = "";
            String t = ExtractorUtils.getMetaContent(doc, "og:title");
            if (!TextUtils.isEmpty(t)) {
                title = t;
            } else {
                title = pageTitle;
            }

            Elements scriptElements = doc.getElementsByTag("script");
            for (Element scriptElement : scriptElements) {
                for (DataNode dataNode : scriptElement.dataNodes()) {
                    String scriptWithAllVideoData = dataNode.getWholeData();
                    // The capture ends at the first ';' and cannot cross a line break. If it does
                    // not parse as an array, the exception escapes to the outer catch and no later
                    // scripts are scanned.
                    Pattern patEncodings = Pattern.compile("var encodings = (.*?);");
                    Matcher matEncodings = patEncodings.matcher(scriptWithAllVideoData);
                    if (matEncodings.find()) {
                        String videoData = matEncodings.group(1);
                        JSONArray arrData = new JSONArray(videoData);
                        for (int i = 0; i < arrData.length(); i++) {
                            // Each entry has its own try, so one malformed entry is logged and the
                            // rest are still queued.
                            try {
                                JSONObject objData = arrData.getJSONObject(i);
                                String quality = ExtractorUtils.normalizeQuality(objData.optString("quality"));
                                String fileName = ensureHttp(objData.optString("filename"));
                                if (!TextUtils.isEmpty(fileName) && !fileName.contains(".m3u8")) {
                                    ExtractorUtils.enqueueDownload(fileName, pageUrl, quality, title);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }
}
