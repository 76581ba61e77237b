/*
 * Fetches JSON over an HttpURLConnection, with request headers supplied by VideoFileUtils, and
 * takes the title from its title field. It then looks up the fixed keys 144, 240, 380, 480, 720
 * and 1080 under qualities, in that order. For each key found, parseQualityNode enqueues the url
 * of each video/mp4 entry as an mp4 download labelled with that key, so downloads are queued from
 * the lowest quality to the highest. A response other than 200 enqueues nothing. Any exception
 * ends the method silently, and the finally block disconnects and posts event 2 for pageUrl.
 */
package com.telnolia.videoligg.videodxh.extractor;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Parses "qualities" structures from JSON.
 */
public class QualitiesParser {

    /**
     * qualityNode is null when the key is absent from qualities, and the method then returns
     * without enqueuing anything. Entries whose type is not video/mp4 are passed over.
     */
    private static void parseQualityNode(JsonNode qualityNode, String currentQuality, String pageUrl, String title) {
        if (qualityNode == null) {
            return;
        }
        
        for (JsonNode item : qualityNode) {
            if (item == null) {
                continue;
            }
            // An entry with no type field makes get return null and this call throw. The exception
            // propagates to parseQualities, where it ends the remaining quality keys as well.
            if (item.get("type").asText().equals("video/mp4")) {
                String videoUrl = item.get("url").asText();
                if (videoUrl == null) {
                    return;
                }
                // An empty url returns from the whole method, not just this entry, so any later
                // entries under the same quality key are not enqueued.
                if (TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                ExtractorUtils.enqueueDownloadWithExtension(videoUrl, pageUrl, currentQuality, title,"mp4");
            }
        }
    }

    public static void parseQualities(String url, String pageUrl, String title) {
        HttpURLConnection connection = null;
        try {
            URL mURL = new URL(url);
            connection = (HttpURLConnection) mURL.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Headers must be set before getResponseCode, because that call sends the request.
            VideoFileUtils.setConnectionHeaders(connection, url);
            int responseCode = connection.getResponseCode();
            // Any other status skips parsing, but the finally block still disconnects and posts
            // the event.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream());
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, true);
                JsonNode json = mapper.readTree(bufferedInputStream);
                // A missing title field throws here, before any quality is read.
                String newTitle = json.get("title").asText();
                if (!TextUtils.isEmpty(newTitle)) {
                    title = newTitle;
                }
                JsonNode qualitiesNode = json.get("qualities");
                // A missing qualities object makes qualitiesNode null, and this call throws into
                // the catch. A missing quality key only yields null, which parseQualityNode
                // ignores.
                JsonNode qualityNode = qualitiesNode.get("144");
                String currentQuality = "144";
                parseQualityNode(qualityNode, currentQuality, pageUrl, title);
                qualityNode = qualitiesNode.get("240");
                currentQuality = "240";
                parseQualityNode(qualityNode, currentQuality, pageUrl, title);
                qualityNode = qualitiesNode.get("380");
                currentQuality = "380";
                parseQualityNode(qualityNode, currentQuality, pageUrl, title);
                qualityNode = qualitiesNode.get("480");
                currentQuality = "480";
                parseQualityNode(qualityNode, currentQuality, pageUrl, title);
                qualityNode = qualitiesNode.get("720");
                currentQuality = "720";
                parseQualityNode(qualityNode, currentQuality, pageUrl, title);
                qualityNode = qualitiesNode.get("1080");
                currentQuality = "1080";
                parseQualityNode(qualityNode, currentQuality, pageUrl, title);
            }
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                // Releases the connection on every path where openConnection succeeded.
                connection.disconnect();
            }
            VideoBroAct.postEvent(2, pageUrl);
        }
    }

}
