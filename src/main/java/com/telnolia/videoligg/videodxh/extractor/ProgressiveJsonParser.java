/*
 * Reads a JSON document from jsonFilesUrl with Jackson, descends to request.files.progressive, and
 * enqueues one download for each entry with a non-empty url. Each download takes its extension
 * from the entry's mime and its quality from the entry's normalized quality. The title passed in
 * is kept, except that a trailing " on vimeo" in any letter case is cut off before the first
 * enqueue. Exceptions end the method silently, and the finally block always posts event 2 for
 * pageUrl.
 */
package com.telnolia.videoligg.videodxh.extractor;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import java.net.URL;

/**
 * Parses a Vimeo progressive download formatted JSON.
 */
public class ProgressiveJsonParser {

    public static void parseProgressiveJson(String jsonFilesUrl, String pageUrl, String videoTitle) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, true);
            URL mURL = new URL(jsonFilesUrl);
            JsonNode json = mapper.readTree(mURL);
            // If request or files is missing, get returns null and the chained call throws. The
            // catch then ends the method with nothing enqueued.
            JsonNode filesNode = json.get("request").get("files");
            JsonNode progressiveNode = filesNode.get("progressive");
            for (JsonNode item : progressiveNode) {
                if (item == null) {
                    continue;
                }
                String fileUrl = item.get("url").asText();
                if (fileUrl != null) {
                    if (!TextUtils.isEmpty(fileUrl)) {
                        // mime
                        String mime = item.get("mime").asText();
                        String extension = ExtractorUtils.extensionForMime(mime);
                        // quality
                        String quality = item.get("quality").asText();
                        quality = ExtractorUtils.normalizeQuality(quality);
                        // title
                        if (videoTitle.toLowerCase().endsWith(" on vimeo")) {
                            // drop the trailing " on vimeo"
                            videoTitle = videoTitle.substring(0, videoTitle.length() - 9);
                        }
                        ExtractorUtils.enqueueDownloadWithExtension(fileUrl, pageUrl, quality, videoTitle, extension);
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }
}
