/*
 * Fetches a page, prefers its og:title as the title, then searches the raw data of every script
 * element for a "mediaDefinition" JSON array that ends just before a "language" key. Each array
 * entry with a non-empty videoUrl is enqueued at its normalized quality. A failure on one entry is
 * logged and the loop continues. A failure in the fetch or in parsing the array ends the method
 * silently, and the finally block posts event 2 for pageUrl.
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

/**
 * Parses mediaDefinition entries from a page's script elements.
 */
public class MediaDefinitionParser {

    public static void parseMediaDefinitions(String videoPageUrl, String pageUrl, String videoTitle) {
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
            Elements allScriptElements = htmlDocument.getElementsByTag("script");
            for (Element el :
                    allScriptElements) {
                List<DataNode> allDataNodes = el.dataNodes();
                for (DataNode dn :
                        allDataNodes) {
                    String data = dn.getWholeData();
                    // The lazy group captures up to the first ,"language": after the key. For
                    // example, "mediaDefinition":[{"a":1}],"language":"en" yields [{"a":1}]. Only
                    // the first match in each data node is used.
                    Pattern pat = Pattern.compile("\"mediaDefinition\":(.*?),\"language\":");
                    Matcher matcher = pat.matcher(data);
                    if (matcher.find()) {
                        String json = matcher.group(1);
                        // A capture that is not a valid array throws a JSONException. It reaches
                        // the outer catch and stops the scan of all remaining scripts.
                        JSONArray jsonArr = new JSONArray(json);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            try {
                                JSONObject obj = jsonArr.getJSONObject(i);
                                // optString returns "" for a missing quality or videoUrl. An entry
                                // with an empty videoUrl is skipped.
                                String quality = ExtractorUtils.normalizeQuality(obj.optString("quality"));
                                String videoUrl = obj.optString("videoUrl");;
                                if(!TextUtils.isEmpty( videoUrl)){
                                    ExtractorUtils.enqueueDownload(videoUrl,pageUrl,quality,videoTitle);
                                }
                            } catch (Exception e) {
                               e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }

}
