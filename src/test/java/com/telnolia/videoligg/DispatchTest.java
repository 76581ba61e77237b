/*
 * Starts UrlDispatchThread for single resource URLs and checks which of them reach the local
 * server and what ends up in VideoCache under the page key. Each dispatch is joined before the
 * next begins, yet the tests still poll or sleep before counting requests or entries. The request
 * count tells whether a URL was probed at all.
 */
package com.telnolia.videoligg;

import android.app.Activity;

import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.videodxh.resolve.UrlDispatchThread;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The dispatcher's branches that need no site setting: with the remote config absent every site
 * setting is unset and matches nothing, so a resource goes to the probe unless it is known.
 */
public class DispatchTest extends AppTestCase {

    /**
     * Joining makes the dispatches run one after another, in the order the test calls them.
     */
    private static void dispatch(Activity activity, String url, String page) throws InterruptedException {
        Thread thread = new UrlDispatchThread(activity, url, page, "Title");
        thread.start();
        thread.join();
    }

    @Test
    public void theProbeListsMediaByContentTypeAndSkipsTheRest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Confirms the premise of the class comment: with no config, the site check is false for
        // any page.
        assertFalse(VideoCache.matchesSiteKeyB(activity, "http://any.example/page"));
        try (LocalServer server = new LocalServer()) {
            server.serve("/media/song.webm", "audio/webm", new byte[1234])
                    .serve("/page.html", "text/html", "<p>text</p>");
            // Of these four URLs only this one is served with a media type; the assertions below
            // show its entry gets extension webm, title song without the query string, and the
            // body length 1234 as its size.
            dispatch(activity, server.url("/media/song.webm?x=1"), "page");
            dispatch(activity, server.url("/page.html"), "page");
            dispatch(activity, server.url("/missing.mp4"), "page");
            // Port 1 refuses the connection, so this probe never reaches the server; that is why
            // three requests are awaited, not four.
            dispatch(activity, "http://127.0.0.1:1/refused.mp4", "page");
            await(() -> server.requests.size() == 3);
            // Gives any late cache write time to show before the single entry is asserted.
            Thread.sleep(300);

            assertEquals(1, VideoCache.getEntries("page").size());
            VideoCache.CacheEntry entry = VideoCache.getEntries("page").get(0);
            assertEquals("webm", entry.extension);
            assertEquals("song", entry.title);
            assertEquals("1234", entry.size);
        }
    }

    @Test
    public void knownStreamsPagesOfTwoSitesAndListedUrlsAreNotProbedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        try (LocalServer server = new LocalServer()) {
            server.serve("/clip.mp4", "video/mp4", new byte[10]);
            // Of the four dispatches only the third reaches the server: the stream and the
            // dispatch whose page is on a known site make no request, and the fourth is skipped
            // because the URL is already listed.
            dispatch(activity, server.url("/live/index.m3u8"), "page");
            dispatch(activity, server.url("/clip.mp4"), "https://vimeo.com/123");
            dispatch(activity, server.url("/clip.mp4"), "page");
            await(() -> VideoCache.getEntries("page").size() == 1);
            dispatch(activity, server.url("/clip.mp4"), "page");
            Thread.sleep(300);
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void aClaimedMetadataPageIsNotFetchedTwice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        try (LocalServer server = new LocalServer()) {
            String metadata = server.url("/dailymotion.com/player/metadata/video/x1");
            // The path copies a site's metadata path so that the dispatcher handles the local URL
            // as such a page.
            server.serve("/dailymotion.com/player/metadata/video/x1", "application/json", "{\"title\":\"T\",\"qualities\":{}}");
            dispatch(activity, metadata, "page");
            dispatch(activity, metadata, "page");
            // The second dispatch makes no request, and the page key is recorded as a unique URL.
            assertEquals(1, server.requests.size());
            assertTrue(VideoCache.containsUniqueUrl("page"));
        }
    }
}
