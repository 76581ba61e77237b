/*
 * Serves one page per extractor format from LocalServer, calls each static extractor with the page
 * URL, a cache key and a fallback title, then reads what VideoCache holds under that key. Entries
 * are flattened to "quality url" strings, so one list assertion checks count, order and values
 * together. Every page uses its own key, so each assertion sees only the entries of the extractor
 * just called. A second test points extractors at a missing path and a closed port and expects no
 * entries and no exception.
 */
package com.telnolia.videoligg;

import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.videodxh.extractor.EncodingsExtractor;
import com.telnolia.videoligg.videodxh.extractor.HtmlSourceParser;
import com.telnolia.videoligg.videodxh.extractor.JsonFilesParser;
import com.telnolia.videoligg.videodxh.extractor.MediaDefinitionExtractor;
import com.telnolia.videoligg.videodxh.extractor.MediaDefinitionParser;
import com.telnolia.videoligg.videodxh.extractor.Mp4Scraper;
import com.telnolia.videoligg.videodxh.extractor.ProgressiveJsonParser;
import com.telnolia.videoligg.videodxh.extractor.ScriptMediaParser;
import com.telnolia.videoligg.videodxh.extractor.StreamPageParser;
import com.telnolia.videoligg.videodxh.extractor.VideoUrlExtractor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each site extractor reads its page format from a page served here; what it finds is listed for
 * the page as "quality url".
 */
public class ExtractorsTest extends AppTestCase {

    /**
     * Keeps the cache's own order, so a list comparison also checks the order in which an
     * extractor stored its entries.
     */
    private static List<String> found(String page) {
        List<String> found = new ArrayList<>();
        for (VideoCache.CacheEntry entry : VideoCache.getEntries(page)) {
            found.add(entry.quality + " " + entry.url);
        }
        return found;
    }

    /**
     * Wraps a script body in a page whose og:title is "Page title"; titles like "Page title_720"
     * in the assertions show which extractors prefer this over the passed title.
     */
    private static String script(String body) {
        return "<html><head><meta property=\"og:title\" content=\"Page title\"></head><body><script>" + body + "</script></body></html>";
    }

    @Test
    public void eachExtractorReadsItsPageFormat() throws Exception {
        try (LocalServer server = new LocalServer()) {
            String v = server.url("/v/");
            // Dropping "http:" leaves the scheme-relative "//host:port/v/" form, which the
            // encodings page uses for its filename fields.
            String host = v.substring("http:".length());
            server.serve("/html", "text/html", "<html><head><meta property=\"og:title\" content=\"Sources\"></head><body><video>"
                    + "<source src=\"" + v + "a.mp4\" label=\"720p\" type=\"video/mp4\"><source src=\"" + v + "b.webm\" type=\"video/webm\">"
                    + "<source src=\"\" label=\"1080\"></video></body></html>")
                    .serve("/definitions", "text/html", script("var f = {\"mediaDefinitions\":[{\"quality\":\"720\",\"videoUrl\":\"" + v + "m720.mp4\"},"
                            + "{\"quality\":\"480\",\"videoUrl\":\"\"}],\"video_unavailable_country\":false};"))
                    .serve("/highlow", "text/html", script("p.setVideoUrlHigh('" + v + "high.mp4'); p.setVideoUrlLow('" + v + "low.mp4');"))
                    .serve("/mp4", "text/html", script("var d = {\"mp4\":[{\"url\":\"" + v + "q360.mp4\",\"quality\":\"360p\"},{\"url\":\"" + v + "q.mp4\"}],\"debug\":0};"))
                    .serve("/player", "text/html", script("page_params.videoPlayer.mediaDefinition = [{\"quality\":\"1080\",\"videoUrl\":\"" + v + "p1080.mp4\"}];"))
                    .serve("/encodings", "text/html", script("var encodings = [{\"quality\":\"720\",\"filename\":\"" + host + "e720.mp4\"},"
                            + "{\"quality\":\"480\",\"filename\":\"" + host + "e480.m3u8\"}];"))
                    .serve("/definition", "text/html", script("x = {\"mediaDefinition\":[{\"quality\":\"240\",\"videoUrl\":\"" + v + "d240.mp4\"}],\"language\":\"en\"};"))
                    .serve("/streams", "text/html", script("var stream_url_480p  = '" + v + "s480.mp4'; var stream_url_4k  = '" + v + "s4k.mp4';"))
                    .serve("/progressive", "application/json", "{\"request\":{\"files\":{\"progressive\":["
                            + "{\"url\":\"" + v + "vimeo540.mp4\",\"mime\":\"video/mp4\",\"quality\":\"540p\"}]}}}")
                    .serve("/files", "application/json", "{\"name\":\"Named\",\"files\":[{\"fileUrl\":\"" + v + "f.mp4\",\"size\":\"10\",\"resolution\":{\"id\":\"1080p\"}}]}");

            // The test expects label "720p" to become quality 720, the unlabelled webm source to
            // get 240, the source with an empty src to be skipped, and the title to be og:title
            // plus "_" plus quality.
            HtmlSourceParser.parseHtmlSources(server.url("/html"), "html", "Title");
            assertEquals(List.of("720 " + v + "a.mp4", "240 " + v + "b.webm"), found("html"));
            assertEquals("Sources_720", VideoCache.getEntries("html").get(0).title);
            assertEquals("webm", VideoCache.getEntries("html").get(1).extension);

            // The 480 definition has an empty videoUrl, so only the 720 one is expected.
            ScriptMediaParser.parseScriptMediaDefinitions(server.url("/definitions"), "definitions", "Title");
            assertEquals(List.of("720 " + v + "m720.mp4"), found("definitions"));
            assertEquals("Page title_720", VideoCache.getEntries("definitions").get(0).title);

            // The high URL is expected at quality 480 and the low one at 240.
            VideoUrlExtractor.extractHighLow(server.url("/highlow"), "highlow", "Title");
            assertEquals(List.of("480 " + v + "high.mp4", "240 " + v + "low.mp4"), found("highlow"));

            // "360p" is expected as 360, and the entry with no quality field falls back to 240.
            Mp4Scraper.extractMp4(server.url("/mp4"), "mp4", "Title");
            assertEquals(List.of("360 " + v + "q360.mp4", "240 " + v + "q.mp4"), found("mp4"));

            MediaDefinitionExtractor.extractMediaDefinition(server.url("/player"), "player", "Title");
            assertEquals(List.of("1080 " + v + "p1080.mp4"), found("player"));

            // The scheme-relative filename must come back as a full http URL, and the 480 .m3u8
            // encoding must not be listed.
            EncodingsExtractor.extractEncodings(server.url("/encodings"), "encodings", "Title");
            assertEquals(List.of("720 " + v + "e720.mp4"), found("encodings"));

            MediaDefinitionParser.parseMediaDefinitions(server.url("/definition"), "definition", "Title");
            assertEquals(List.of("240 " + v + "d240.mp4"), found("definition"));

            // Quality comes from the variable name: 480p gives 480 and 4k gives 2160; the double
            // space before "=" is part of the format under test.
            StreamPageParser.parseStreamPage(server.url("/streams"), "streams", "Streams");
            assertEquals(List.of("480 " + v + "s480.mp4", "2160 " + v + "s4k.mp4"), found("streams"));
            assertEquals("Page title_480", VideoCache.getEntries("streams").get(0).title);

            // A JSON reply has no og:title, so the passed title is used with its trailing " on
            // ..." part removed: "A clip on Vimeo" becomes "A clip_540".
            ProgressiveJsonParser.parseProgressiveJson(server.url("/progressive"), "progressive", "A clip on Vimeo");
            assertEquals(List.of("540 " + v + "vimeo540.mp4"), found("progressive"));
            assertEquals("A clip_540", VideoCache.getEntries("progressive").get(0).title);

            // The JSON "name" field supplies the title, and resolution id "1080p" gives quality
            // 1080.
            JsonFilesParser.parseJsonFiles(server.url("/files"), "files", "Title");
            assertEquals(List.of("1080 " + v + "f.mp4"), found("files"));
            assertEquals("Named_1080", VideoCache.getEntries("files").get(0).title);
        }
    }

    @Test
    public void aFailingServerYieldsNothing() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // One call hits an error response from a running server, the other a loopback port
            // where the connection should be refused; both must return normally for the assertions
            // to run.
            HtmlSourceParser.parseHtmlSources(server.url("/missing"), "missing", "Title");
            StreamPageParser.parseStreamPage("http://127.0.0.1:1/closed", "closed", "Title");
            assertTrue(found("missing").isEmpty());
            assertTrue(found("closed").isEmpty());
        }
    }
}
