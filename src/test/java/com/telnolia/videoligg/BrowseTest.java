/*
 * Drives the main browser activity through its address bar, menu, keys, back button, intents and
 * activity results, and checks what the WebView was told to load and what the app stored. The
 * static helpers find the WebView in its container, type into the address bar and press Go, and
 * read the last URL the shadow WebView recorded. A Robolectric WebView fetches nothing, so tests
 * that need a page title, history or saved tabs call BrowserHost.loadPage after typing; that call
 * feeds the page's events to the WebView's clients. Each test starts from the state AppTestCase
 * resets after the one before.
 */
package com.telnolia.videoligg;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.videodxh.VideoSetAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTestCase {

    /**
     * The WebView is expected at index 0 of the container; if another view came first there, the
     * cast would throw a ClassCastException.
     */
    static WebView webView(Activity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.video_web_container)).getChildAt(0);
    }

    /**
     * Setting the text alone does not navigate; the onEditorAction call with IME_ACTION_GO is what
     * makes the activity load, as a user pressing Go would.
     */
    static void type(Activity activity, String text) {
        EditText addressBar = (EditText) activity.findViewById(R.id.video_address_bar);
        addressBar.setText(text);
        addressBar.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    /**
     * Reads only the URL that loadUrl was last given, so it needs no server and says nothing about
     * whether the page exists.
     */
    static String loaded(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void aTypedUrlOpensIsShownAndGoesIntoTheHistory() throws Exception {
        // try-with-resources closes the local server even when an assertion fails part way.
        try (LocalServer server = new LocalServer()) {
            server.serve("/page.html", "text/html", "<html><head><title>A page</title></head><body>hi</body></html>");
            VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
            type(activity, server.url("/page.html"));
            assertEquals(server.url("/page.html"), loaded(activity));
            // Without this call the WebView's clients never hear of the page, so the title view
            // and the history would stay empty.
            BrowserHost.loadPage(webView(activity));

            assertEquals("A page", ((TextView) activity.findViewById(R.id.video_page_title)).getText().toString());
            assertEquals(server.url("/page.html"), ((EditText) activity.findViewById(R.id.video_address_bar)).getText().toString());
            VideoBroApp app = (VideoBroApp) RuntimeEnvironment.getApplication();
            // History is written asynchronously, so the test polls for the first item instead of
            // asserting at once.
            await(() -> !app.bookmarkRepository.getAllHistoryItems().isEmpty());
            assertEquals("A page", app.bookmarkRepository.getAllHistoryItems().get(0).getTitle());
        }
    }

    @Test
    public void aSearchTermGoesToTheChosenSearchEngineAndAHostGetsHttp() {
        // The choice is stored in the config before the activity is built; with choice 2, a term
        // is expected to become the query URL asserted below, its space encoded as %20.
        new DownloadConfig(RuntimeEnvironment.getApplication()).setSearchChoice(2);
        VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        type(activity, "funny cats");
        assertEquals("https://duckduckgo.com/?q=funny%20cats", loaded(activity));
        // Text that reads as a host with a path is loaded as a URL with the http scheme put in
        // front, not searched.
        type(activity, "example.com/video");
        assertEquals("http://example.com/video", loaded(activity));
    }

    @Test
    public void cookiesFollowTheSetting() {
        // commit() writes synchronously, so the false cookie setting is in place before the
        // activity's setup reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("cookies", false).commit();
        Robolectric.buildActivity(VideoMainAct.class).setup();
        // The setting is checked on the process-wide CookieManager, which is what the activity
        // configured.
        assertFalse(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void menuItemsOpenWhatTheyName() throws Exception {
        VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Downloads is started for a result, since that screen can hand back a URL to open;
        // settings and incognito are plain starts.
        assertTrue(shadow.clickMenuItem(R.id.video_action_downloads));
        assertEquals(VideoFilesAct.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadow.clickMenuItem(R.id.video_action_settings);
        assertEquals(VideoSetAct.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.video_action_incognito);
        assertEquals(VideoIncAct.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.video_action_history);
        // History is a bundled asset page; startsWith leaves room for a query string after the
        // file name.
        assertTrue(loaded(activity).startsWith("file:///android_asset/web/history.html"));
        shadow.clickMenuItem(R.id.video_action_bookmarks);
        // The bookmarks page is not loaded at once, so the test polls until the last loaded URL
        // ends with /bookmarks.html.
        await(() -> loaded(activity).endsWith("/bookmarks.html"));
    }

    @Test
    public void ctrlShiftPOpensIncognito() {
        VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        // A key-down carrying the Ctrl and Shift meta states; dispatchKeyEvent returning true
        // shows that the activity consumed it.
        KeyEvent key = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 44, 0, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON);
        assertTrue(activity.dispatchKeyEvent(key));
        assertEquals(VideoIncAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesBackInThePageThenMovesTheBrowserToTheBack() {
        VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        // The shadow lets the test decide what canGoBack reports, so both branches of the back
        // handling can be reached.
        shadowOf(webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        shadowOf(webView(activity)).setCanGoBack(false);
        // With no page history, back moves the whole task behind others instead of finishing the
        // activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void openTabsAreSavedOnPauseAndComeBackAtTheNextStart() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/saved.html", "text/html", "<title>Saved</title>");
            ActivityController<VideoMainAct> controller = Robolectric.buildActivity(VideoMainAct.class).setup();
            type(controller.get(), server.url("/saved.html"));
            BrowserHost.loadPage(webView(controller.get()));
            // pause() is the step the test names as saving; stop and destroy end the activity, so
            // the next one gets only what was persisted.
            controller.pause().stop().destroy();

            VideoMainAct next = Robolectric.buildActivity(VideoMainAct.class).setup().get();
            assertEquals(server.url("/saved.html"), loaded(next));
        }
    }

    @Test
    public void aPanicIntentCleansUpAndCloses() throws Exception {
        VideoBroApp app = (VideoBroApp) RuntimeEnvironment.getApplication();
        app.bookmarkRepository.addHistoryItem("http://example.com/", "Example");
        new DownloadConfig(app).setSavedTabs("http://example.com/\n");
        ActivityController<VideoMainAct> controller = Robolectric.buildActivity(VideoMainAct.class).setup();
        // newIntent hands the trigger action to the running activity as onNewIntent would.
        controller.newIntent(new Intent("info.guardianproject.panic.action.TRIGGER"));

        assertTrue(controller.get().isFinishing());
        assertTrue(app.bookmarkRepository.getAllHistoryItems().isEmpty());
        // The saved tabs are reset to an empty string, not left as they were.
        assertEquals("", new DownloadConfig(app).getSavedTabs());
    }

    @Test
    public void downloadNotificationsOpenTheDownloadsScreenAtTheirPage() {
        ActivityController<VideoMainAct> controller = Robolectric.buildActivity(VideoMainAct.class).setup();
        // The boolean extra picks the downloads page: true opens position 0 (in-progress rows),
        // false opens position 1 (finished rows).
        controller.newIntent(new Intent().putExtra("intent_flag_downloading", true));
        assertEquals(0, shadowOf(controller.get()).getNextStartedActivityForResult().intent.getIntExtra("position_viewpager", -1));
        controller.newIntent(new Intent().putExtra("intent_flag_downloading", false));
        assertEquals(1, shadowOf(controller.get()).getNextStartedActivityForResult().intent.getIntExtra("position_viewpager", -1));
    }

    @Test
    public void aWebsiteHandedBackByTheDownloadsScreenOpens() {
        VideoMainAct activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.video_action_downloads);
        // The request intent is taken from the start-for-result record so that receiveResult is
        // matched to that request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The URL in the this_is_new_url extra of an OK result is loaded into the WebView.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("this_is_new_url", "http://example.com/site"));
        assertEquals("http://example.com/site", loaded(activity));
    }
}
