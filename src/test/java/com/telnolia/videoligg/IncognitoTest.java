/*
 * Checks VideoIncAct's private mode against a page served by LocalServer: the activity turns
 * cookies off, records no history for a visited page, and offers a close item instead of the
 * incognito item.
 */
package com.telnolia.videoligg;

import android.view.Menu;
import android.webkit.CookieManager;

import com.all.video.downloader.free.download.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncognitoTest extends AppTestCase {

    @Test
    public void incognitoKeepsNoHistoryUsesItsCookieSettingAndCloses() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/secret.html", "text/html", "<title>Secret</title>");
            VideoBroApp app = (VideoBroApp) RuntimeEnvironment.getApplication();
            // Cookies are switched on first, so the later false reading shows that the incognito
            // activity changed the setting itself.
            CookieManager.getInstance().setAcceptCookie(true);
            ActivityController<VideoIncAct> controller = Robolectric.buildActivity(VideoIncAct.class).setup();
            VideoIncAct activity = controller.get();
            assertFalse(CookieManager.getInstance().acceptCookie());

            BrowseTest.type(activity, server.url("/secret.html"));
            BrowserHost.loadPage(BrowseTest.webView(activity));
            // A short real sleep gives the server thread time to answer before idle() runs.
            Thread.sleep(200);
            idle();
            // The page was visited, yet the history table stays empty.
            assertTrue(app.bookmarkRepository.getAllHistoryItems().isEmpty());

            Menu menu = shadowOf(activity).getOptionsMenu();
            assertNotNull(menu.findItem(R.id.video_action_close_browser));
            // The menu offers closing the browser but not opening another incognito window;
            // closing finishes the activity.
            assertNull(menu.findItem(R.id.video_action_incognito));
            shadowOf(activity).clickMenuItem(R.id.video_action_close_browser);
            assertTrue(activity.isFinishing());
        }
    }
}
