/*
 * Downloads a page and pulls, from each inline script, the JSON array found between "mp4": and
 * ,"debug":. Each element with a url is queued through ExtractorUtils.enqueueDownload. When the
 * captured text does not parse, a second attempt reads past a nested "mp4": key. Titles come from
 * og:title, otherwise from the caller, and a completion event for pageUrl follows every fetch
 * attempt.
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

public class Mp4Scraper {

    public static void extractMp4(String url, String pageUrl, String pageTitle) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            Document doc = Jsoup.connect(url).timeout(10000).get();

            String title = "";
            try {
                String t = ExtractorUtils.getMetaContent(doc, "og:title");
                if (!TextUtils.isEmpty(t)) {
                    title = t;
                } else {
                    title = pageTitle;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A throwing og:title lookup falls back to the caller's title.
                title = pageTitle;
            }

            Elements scriptElements = doc.getElementsByTag("script");

            for (Element scriptElement : scriptElements) {
                for (DataNode dataNode : scriptElement.dataNodes()) {
                    String scriptWithAllData = dataNode.getWholeData();
                    Pattern patVideo = Pattern.compile("\"mp4\":(.*?),\"debug\":");
                    Matcher matVideo = patVideo.matcher(scriptWithAllData);
                    // Only the first match in each script node is read, and the capture cannot
                    // cross a line break.
                    if (matVideo.find()) {
                        String videoData = matVideo.group(1);
                        // Drops one trailing brace; for example, a capture of "[{...}]}" becomes
                        // "[{...}]".
                        if (videoData.endsWith("}")) {
                            videoData = videoData.substring(0, videoData.length() - 1);
                        }
                        try {
                            JSONArray arrData = new JSONArray(videoData);
                            for (int i = 0; i < arrData.length(); i++) {
                                JSONObject objData = arrData.getJSONObject(i);
                                String videoUrl = objData.optString("url");
                                if (!TextUtils.isEmpty(videoUrl)) {
                                    // A missing quality defaults to "240p", which is normalized to
                                    // "240".
                                    String quality = ExtractorUtils.normalizeQuality(objData.optString("quality", "240p"));
                                    ExtractorUtils.enqueueDownload(videoUrl, pageUrl, quality, title);
                                }
                            }
                        } catch (Exception e) {
                            // the matched text may still hold a nested "mp4": key before the array
                            if (videoData.contains("\"mp4\":")) {
                                // Example: a capture of "{"mp4":[...]}}" loses one brace above and
                                // fails as an array. The text after the first "mp4": is then
                                // "[...]}", and the brace strip below leaves "[...]".
                                videoData = videoData.substring(videoData.indexOf("\"mp4\":") + "\"mp4\":".length(), videoData.length());
                                if (videoData.endsWith("}")) {
                                    videoData = videoData.substring(0, videoData.length() - 1);
                                }
                                // Errors thrown in this retry leave the catch and reach the outer
                                // handler, which silently ends the whole scan. Entries queued
                                // before a mid-loop failure in the first pass are queued again
                                // here, and the per-URL cache check ignores those repeats.
                                JSONArray arrData = new JSONArray(videoData);
                                for (int i = 0; i < arrData.length(); i++) {
                                    JSONObject objData = arrData.getJSONObject(i);
                                    String videoUrl = objData.optString("url");
                                    if (!TextUtils.isEmpty(videoUrl)) {
                                        String quality = ExtractorUtils.normalizeQuality(objData.optString("quality", "240p"));
                                        ExtractorUtils.enqueueDownload(videoUrl, pageUrl, quality, title);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }
}
