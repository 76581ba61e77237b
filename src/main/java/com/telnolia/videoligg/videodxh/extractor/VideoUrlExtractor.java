/*
 * Downloads a page and reads the arguments of setVideoUrlHigh and setVideoUrlLow calls in inline
 * scripts. These are queued through ExtractorUtils.enqueueDownload with the fixed quality labels
 * "480" and "240". The title is og:title, otherwise the caller's title, and a completion event for
 * pageUrl is posted after each fetch attempt, whether it succeeds or not.
 */
package com.telnolia.videoligg.videodxh.extractor;

import android.text.TextUtils;

import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VideoUrlExtractor {

    public static void extractHighLow(String url, String pageUrl, String pageTitle) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            Document doc = Jsoup.connect(url).timeout(10000).get();

            // Starting from pageTitle keeps a usable title even if the og:title lookup throws.
            String title = pageTitle;
            try {
                String t = ExtractorUtils.getMetaContent(doc, "og:title");
                if (TextUtils.isEmpty(t)) {
                    // With no og:title, the caller's page title is kept.
                    title = pageTitle;
                } else {
                    title = t;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Elements scriptElements = doc.getElementsByTag("script");

            for (Element scriptElement : scriptElements) {
                for (DataNode dataNode : scriptElement.dataNodes()) {
                    String scriptWithAllVideoData = dataNode.getWholeData();
                    // The capture runs from just after the name to the first ';', and only the
                    // first call in each script node is read.
                    Pattern patVideoHigh = Pattern.compile("setVideoUrlHigh(.*?);");
                    Matcher matVideoHigh = patVideoHigh.matcher(scriptWithAllVideoData);
                    if (matVideoHigh.find()) {
                        String videoUrlHigh = matVideoHigh.group(1);
                        if (!TextUtils.isEmpty(videoUrlHigh)) {
                            // cut the surrounding parentheses and quotes
                            videoUrlHigh = videoUrlHigh.substring(2, videoUrlHigh.length() - 2);
                            ExtractorUtils.enqueueDownload(videoUrlHigh, pageUrl, "480", title);
                        }
                    }
                    // This is checked independently of the high call, so one script can yield both
                    // a 480 and a 240 entry.
                    Pattern patVideoLow = Pattern.compile("setVideoUrlLow(.*?);");
                    Matcher matVideoLow = patVideoLow.matcher(scriptWithAllVideoData);
                    if (matVideoLow.find()) {
                        String videoUrlLow = matVideoLow.group(1);
                        if (!TextUtils.isEmpty(videoUrlLow)) {
                            // cut the surrounding parentheses and quotes
                            videoUrlLow = videoUrlLow.substring(2, videoUrlLow.length() - 2);
                            ExtractorUtils.enqueueDownload(videoUrlLow, pageUrl, "240", title);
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
