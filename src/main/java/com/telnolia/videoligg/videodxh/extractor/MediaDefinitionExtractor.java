/*
 * Downloads a page and looks in each inline script for a mediaDefinition array assigned to
 * page_params.videoPlayer or, failing that, to page_params.video. Every array entry with a
 * videoUrl is queued through ExtractorUtils.enqueueDownload. The title comes from og:title, or
 * from the caller when that is empty. A completion event for pageUrl is posted once the fetch is
 * attempted, on success or failure.
 */
package com.telnolia.videoligg.videodxh.extractor;

import android.text.TextUtils;

import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MediaDefinitionExtractor {

    /**
     * An empty url returns before any fetch and posts no event.
     */
    public static void extractMediaDefinition(String url, String pageUrl, String pageTitle) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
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
                    // Only the first match in each script node is used. Its capture ends at the
                    // first ';' and cannot span a line break.
                    Pattern patVideoPlayer = Pattern.compile("page_params.videoPlayer.mediaDefinition = (.*?);");
                    Matcher matVideoPlayer = patVideoPlayer.matcher(scriptWithAllVideoData);
                    if (matVideoPlayer.find()) {
                        String videoData = matVideoPlayer.group(1);
                        parseMediaDefinition(videoData, pageUrl, title);
                        // A videoPlayer match skips the video pattern for this node, so each node
                        // is parsed at most once.
                        continue;
                    }
                    Pattern patVideo = Pattern.compile("page_params.video.mediaDefinition = (.*?);");
                    Matcher matVideo = patVideo.matcher(scriptWithAllVideoData);
                    if (matVideo.find()) {
                        String videoData = matVideo.group(1);
                        parseMediaDefinition(videoData, pageUrl, title);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }

    /**
     * JSON errors are caught here rather than passed up. A malformed array is logged and the
     * caller moves on to later scripts, and a malformed entry is skipped while the loop continues.
     */
    private static void parseMediaDefinition(String json, String pageUrl, String title) {
        try {
            JSONArray arrData = new JSONArray(json);
            for (int i = 0; i < arrData.length(); i++) {
                try {
                    JSONObject objData = arrData.getJSONObject(i);
                    String videoUrl = objData.optString("videoUrl");
                    if (!TextUtils.isEmpty(videoUrl)) {
                        // A missing quality defaults to "240", the same label normalizeQuality
                        // gives unknown values; "720p" becomes "720".
                        String quality = ExtractorUtils.normalizeQuality(objData.optString("quality", "240"));
                        ExtractorUtils.enqueueDownload(videoUrl, pageUrl, quality, title);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
