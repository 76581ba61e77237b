/*
 * Fetches a page, prefers its og:title as the title, then searches each script element's data for
 * a "mediaDefinitions" JSON array that ends just before a "video_unavailable_country" key. It
 * enqueues each entry that has a non-empty videoUrl, taking quality "240" when the key is absent
 * and then normalizing it. Errors during the scan, including a malformed array, hit an inner
 * Throwable handler that stops the remaining scripts. Fetch errors hit the outer catch. Both are
 * logged, and the finally block posts event 2 for pageUrl.
 */
package com.telnolia.videoligg.videodxh.extractor;

import android.text.TextUtils;

import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * Parses <script> elements contents for mediaDefinitions.
 */
public class ScriptMediaParser {

    public static void parseScriptMediaDefinitions(String videoPageUrl, String pageUrl, String videoTitle) {
        // An empty URL returns before the try, so no event is posted.
        if (TextUtils.isEmpty(videoPageUrl)) {
            return;
        }
        try {
            Document htmlDocument = Jsoup.connect(videoPageUrl).timeout(10_000).get();
            String newTitle = ExtractorUtils.getMetaContent(htmlDocument, "og:title");
            if (!TextUtils.isEmpty(newTitle)) {
                videoTitle = newTitle;
            }
            // Any failure in this scan ends it for all remaining scripts. Entries enqueued before
            // the failure stay queued.
            try {
                Elements allScriptElements = htmlDocument.getElementsByTag("script");
                for (Element el :
                        allScriptElements) {
                    List<DataNode> allDataNodes = el.dataNodes();
                    for (DataNode dn :
                            allDataNodes) {
                        String data = dn.getWholeData();
                        // The lazy capture stops at the first ,"video_unavailable_country": after
                        // the key. For example,
                        // "mediaDefinitions":[{"q":1}],"video_unavailable_country":false yields
                        // [{"q":1}].
                        Pattern pat = Pattern.compile("\"mediaDefinitions\":(.*?),\"video_unavailable_country\":");
                        Matcher matcher = pat.matcher(data);
                        if (matcher.find()) {
                            String json = matcher.group(1);
                            JSONArray jsonArr = new JSONArray(json);
                            for (int i = 0; i < jsonArr.length(); i++) {
                                // Unlike the per-entry try in parseMediaDefinitions, a non-object
                                // entry here throws out of the whole scan.
                                JSONObject obj = jsonArr.getJSONObject(i);
                                String videoUrl = obj.optString("videoUrl");
                                if (!TextUtils.isEmpty(videoUrl)) {
                                    // The "240" fallback applies only when the quality key is
                                    // missing.
                                    String quality = obj.optString("quality", "240");
                                    String normalizedQuality = ExtractorUtils.normalizeQuality(quality);
                                    ExtractorUtils.enqueueDownload(videoUrl, pageUrl, normalizedQuality, videoTitle);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }

}
