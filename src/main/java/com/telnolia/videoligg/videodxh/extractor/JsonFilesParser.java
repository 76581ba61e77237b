/*
 * Reads a JSON document straight from jsonFilesUrl with Jackson and uses its name field as the
 * title when that field is non-empty. It enqueues one download for each element of the files array
 * that has a non-empty fileUrl, with the normalized resolution id as its quality. Any exception
 * ends the method silently, and the finally block posts event 2 for pageUrl every time.
 */
package com.telnolia.videoligg.videodxh.extractor;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import java.net.URL;

public class JsonFilesParser {

    public static void parseJsonFiles(String jsonFilesUrl, String pageUrl, String videoTitle) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // These features govern binding to Java objects. readTree builds a plain tree and does
            // not bind to a class.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, true);
            URL mURL = new URL(jsonFilesUrl);
            JsonNode json = mapper.readTree(mURL);
            // If the name field is missing, get returns null and this call throws. The empty catch
            // then ends the method before any file is enqueued.
            String newTitle = json.get("name").asText();
            if (!TextUtils.isEmpty(newTitle)) {
                videoTitle = newTitle;
            }
            JsonNode filesNode = json.get("files");
            // Iterating a JsonNode visits the elements of an array. A missing files field makes
            // filesNode null, and the loop throws.
            for (JsonNode item : filesNode) {
                String fileUrl = item.get("fileUrl").asText();
                if (fileUrl != null) {
                    if (!TextUtils.isEmpty(fileUrl)) {
                        // quality
                        JsonNode resolutionNode = item.get("resolution");
                        // size
                        String fileSize = item.get("size").asText();
                        // If an item has no resolution or id, this line throws, which abandons
                        // that item and all the items after it.
                        String currentQuality = resolutionNode.get("id").asText();
                        currentQuality = ExtractorUtils.normalizeQuality(currentQuality);
                        ExtractorUtils.enqueueDownload(fileUrl, pageUrl, currentQuality, videoTitle);
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            VideoBroAct.postEvent(2, pageUrl);
        }
    }

}
