/*
 * Works on HTML that is already in memory rather than fetching it. It takes og:title from a Jsoup
 * parse of that text, then runs six regexes over the raw text. Each regex looks for an assignment
 * of the form stream_url_<label>  = '...'; and enqueues the captured value under a fixed quality.
 * The labels run from 240p to 4k, and 4k is mapped to quality "2160". Only the first match per
 * label is used. An exception is logged and stops the remaining searches, and the finally block
 * posts event 2 for pageUrl.
 */
package com.telnolia.videoligg.videodxh.extractor;

import android.text.TextUtils;

import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

/*
 * Parses contents of a page using regex.
 */
public class RegexStreamParser {

    /**
     * Parses the provided HTML content for video files.
     *
     * @param pageTitle the title to use when the page has no og:title.
     *
     * @param pageUrl the page the videos are listed for.
     * @param htmlContents the contents of the html.
     */
    public static void parseStreamUrls(String pageTitle, String pageUrl, String htmlContents) {
        // Empty contents return before the try, so no event is posted.
        if (TextUtils.isEmpty(htmlContents)) {
            return;
        }
        try {
            // The parsed document is only used for the title. The regexes below run on the raw
            // string.
            String newTitle = ExtractorUtils.getMetaContent(Jsoup.parse(htmlContents), "og:title");
            if (!TextUtils.isEmpty(newTitle)) {
                pageTitle = newTitle;
            }
            // The prefix contains no regex metacharacters, so it matches literally. It requires
            // exactly two spaces before '=' and one after. For example, stream_url_240p  =
            // 'a.mp4'; captures a.mp4, while a single space before '=' does not match.
            String qualityScribble = "stream_url_240p  = '";
            Pattern pattern = Pattern.compile(qualityScribble + "(.*?)';");
            Matcher matcher = pattern.matcher(htmlContents);
            // find is called once, so a second assignment for the same label is ignored.
            if (matcher.find()) {
                String url = matcher.group(1);
                if (!TextUtils.isEmpty(url)) {
                    String quality = "240";
                    ExtractorUtils.enqueueDownload(url, pageUrl, quality, pageTitle);
                }
            }
            // Each block has the same shape and differs only in the label and the quality string
            // passed to enqueueDownload.
            qualityScribble = "stream_url_320p  = '";
            pattern = Pattern.compile(qualityScribble + "(.*?)';");
            matcher = pattern.matcher(htmlContents);
            if (matcher.find()) {
                String url = matcher.group(1);
                if (!TextUtils.isEmpty(url)) {
                    String quality = "320";
                    ExtractorUtils.enqueueDownload(url, pageUrl, quality, pageTitle);
                }
            }
            qualityScribble = "stream_url_480p  = '";
            pattern = Pattern.compile(qualityScribble + "(.*?)';");
            matcher = pattern.matcher(htmlContents);
            if (matcher.find()) {
                String url = matcher.group(1);
                if (!TextUtils.isEmpty(url)) {
                    String quality = "480";
                    ExtractorUtils.enqueueDownload(url, pageUrl, quality, pageTitle);
                }
            }
            qualityScribble = "stream_url_720p  = '";
            pattern = Pattern.compile(qualityScribble + "(.*?)';");
            matcher = pattern.matcher(htmlContents);
            if (matcher.find()) {
                String url = matcher.group(1);
                if (!TextUtils.isEmpty(url)) {
                    String quality = "720";
                    ExtractorUtils.enqueueDownload(url, pageUrl, quality, pageTitle);
                }
            }
            qualityScribble = "stream_url_1080p  = '";
            pattern = Pattern.compile(qualityScribble + "(.*?)';");
            matcher = pattern.matcher(htmlContents);
            if (matcher.find()) {
                String url = matcher.group(1);
                if (!TextUtils.isEmpty(url)) {
                    String quality = "1080";
                    ExtractorUtils.enqueueDownload(url, pageUrl, quality, pageTitle);
                }
            }
            // The 4k label is enqueued as quality "2160", not as "4k".
            qualityScribble = "stream_url_4k  = '";
            pattern = Pattern.compile(qualityScribble + "(.*?)';");
            matcher = pattern.matcher(htmlContents);
            if (matcher.find()) {
                String url = matcher.group(1);
                if (!TextUtils.isEmpty(url)) {
                    String quality = "2160";
                    ExtractorUtils.enqueueDownload(url, pageUrl, quality, pageTitle);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }

}
