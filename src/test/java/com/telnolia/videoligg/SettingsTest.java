/*
 * Tests VideoSetAct, the settings screen, by clicking its rows and reading both the labels it
 * shows and the values in DownloadConfig; in places it builds VideoMainAct to see the browser pick
 * the settings up. Setup creates the config handle and the screen. click returns the latest
 * AlertDialog after a row is pressed, and choose presses an item in that dialog's list. Other
 * tests cover the clear actions with their confirmations, the download-folder permission path, and
 * the rows that start other activities or mail intents.
 */
package com.telnolia.videoligg;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.videodxh.VideoGuideAct;
import com.telnolia.videoligg.videodxh.VideoSetAct;
import com.telnolia.videoligg.videodxh.videofolr.VideoFolAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    private DownloadConfig config;
    private VideoSetAct settings;

    @Before
    public void openSettings() {
        config = new DownloadConfig(RuntimeEnvironment.getApplication());
        settings = Robolectric.buildActivity(VideoSetAct.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest AlertDialog ever shown, which could be an earlier one if the click opened
     * none, so callers use it only where a dialog is expected.
     */
    private AlertDialog click(int id) {
        settings.findViewById(id).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(AlertDialog dialog, int position) {
        // The list is taken as the first child of the dialog's android.R.id.custom container,
        // which is where a view passed to setView goes.
        ListView items = (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // getChildAt only reaches rows that have been created, and the id argument repeats the
        // position.
        items.performItemClick(items.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void switchesTheirLabelsAndTheVersion() {
        // The download-folder label must equal the config value; the other defaults are fixed
        // strings.
        assertEquals(config.getDownloadFolder(), text(R.id.video_tv_download_location));
        assertEquals("Default home page", text(R.id.video_tv_home_page));
        assertEquals("Google", text(R.id.video_tv_search_engine));
        assertEquals("Version 1.0", text(R.id.video_tv_version));

        // After one click each, Wi-Fi only and ad blocking read as on and saving passwords reads
        // as off, and the matching switch or label agrees.
        click(R.id.video_rl_download_wifi);
        assertTrue(config.isDownloadWifiOnly());
        assertTrue(((Switch) settings.findViewById(R.id.video_sc_wifi)).isChecked());
        click(R.id.video_rl_ad_block);
        assertTrue(config.isAdBlockEnabled());
        assertEquals("On", text(R.id.video_tv_ad_block));
        click(R.id.video_rl_save_password);
        assertFalse(config.isSavePasswordsEnabled());
        assertFalse(((Switch) settings.findViewById(R.id.video_tb_save_password)).isChecked());
    }

    @Test
    public void theBrowserFollowsAdBlockingAndThePasswordSetting() throws Exception {
        // Both settings change before the browser is built, so the browser picks them up when it
        // is created.
        click(R.id.video_rl_ad_block);
        click(R.id.video_rl_save_password);
        VideoMainAct browser = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        WebView webView = BrowseTest.webView(browser);
        assertFalse(webView.getSettings().getSavePassword());
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        // A blocked host gets an empty response, so the WebView receives zero bytes; an unblocked
        // host gets null, which lets the WebView load it as usual.
        assertEquals(0, client.shouldInterceptRequest(webView, request("https://ad.doubleclick.net/ad.js")).getData().available());
        assertNull(client.shouldInterceptRequest(webView, request("https://example.com/app.js")));
    }

    /**
     * A minimal request for shouldInterceptRequest: a GET from a subframe with no gesture, no
     * redirect and no headers, so only getUrl carries data.
     */
    private static android.webkit.WebResourceRequest request(final String url) {
        return new android.webkit.WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return new java.util.HashMap<>();
            }
        };
    }

    @Test
    public void homepageAndSearchEngineChoices() {
        // Item 1 of the home-page choices is the blank page, and item 2 opens a second dialog for
        // a typed URL.
        choose(click(R.id.video_ll_home_page), 1);
        assertEquals("about:blank", config.getHomepage());
        assertEquals("Blank page", text(R.id.video_tv_home_page));
        choose(click(R.id.video_ll_home_page), 2);
        // The typed-URL dialog is now the latest one and replaces the choice dialog that click
        // returned.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        HistoryBridgeTest.editTexts(input.getWindow().getDecorView()).get(0).setText("http://127.0.0.1:1/home");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://127.0.0.1:1/home", config.getHomepage());
        assertEquals("http://127.0.0.1:1/home", text(R.id.video_tv_home_page));

        // Search choice 3 is the custom URL; choosing it stores 3 at once and then opens an input
        // for the URL prefix.
        choose(click(R.id.video_rl_search_engine), 3);
        assertEquals(3, config.getSearchChoice());
        assertEquals("Custom search URL", text(R.id.video_tv_search_engine));
        input = ShadowAlertDialog.getLatestAlertDialog();
        HistoryBridgeTest.editTexts(input.getWindow().getDecorView()).get(0).setText("http://127.0.0.1:1/find?term=");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        VideoMainAct browser = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        // A new browser opens the stored home page when it starts.
        assertEquals("http://127.0.0.1:1/home", BrowseTest.loaded(browser));
        BrowseTest.type(browser, "blue whales");
        // Typed words are appended to the custom prefix with the space percent-encoded, so "blue
        // whales" becomes "term=blue%20whales".
        assertEquals("http://127.0.0.1:1/find?term=blue%20whales", BrowseTest.loaded(browser));
    }

    @Test
    public void clearingAfterConfirmation() throws Exception {
        VideoBroApp app = (VideoBroApp) RuntimeEnvironment.getApplication();
        app.bookmarkRepository.addHistoryItem("http://127.0.0.1:1/", "Page");
        CookieManager.getInstance().setCookie("http://127.0.0.1:1/", "a=b");

        // Clearing the cache asks nothing and shows a toast at once, while history and cookies go
        // through a confirmation dialog.
        click(R.id.video_rl_clear_cache);
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        click(R.id.video_rl_clear_history).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the history toast, then checks that the repository is empty.
        await(() -> "History cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.bookmarkRepository.getAllHistoryItems().isEmpty());
        // Cancelling leaves the cookie in place; only the positive button clears it.
        click(R.id.video_rl_clear_cookies).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("a=b", CookieManager.getInstance().getCookie("http://127.0.0.1:1/"));
        click(R.id.video_rl_clear_cookies).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Cookies cleared".equals(ShadowToast.getTextOfLatestToast()));
        // After clearing, the cookie manager returns null for the URL rather than an empty string.
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1:1/"));
    }

    @Test
    public void theDownloadFolderAsksForStorageThenOpensTheChooserAndShowsTheChoice() {
        // A separate controller is built so the screen can be paused and resumed to reread the
        // folder.
        ActivityController<VideoSetAct> controller = Robolectric.buildActivity(VideoSetAct.class).setup();
        VideoSetAct screen = controller.get();
        screen.findViewById(R.id.video_rl_download_location).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The screen asks with request code 6666, and the result is handed back with the same
        // code.
        assertEquals(6666, request.requestCode);
        // After both are denied, a toast appears, and the only started activity recorded is the
        // permission-request one; no folder chooser follows a denial.
        screen.onRequestPermissionsResult(6666, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is needed to save videos", ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With both permissions granted on the application, the same click goes straight to the
        // folder chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.video_rl_download_location).performClick();
        assertEquals(VideoFolAct.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The chooser is never run; the folder is set in the config directly, and pause and resume
        // make the screen show it, so the label is refreshed on resume.
        config.setDownloadFolder("/storage/chosen");
        controller.pause().resume();
        assertEquals("/storage/chosen", ((TextView) screen.findViewById(R.id.video_tv_download_location)).getText().toString());
    }

    @Test
    public void theGuideTheMailRowsAndThePrivacyPolicyOpen() {
        settings.findViewById(R.id.video_tv_howto_download).performClick();
        assertEquals(VideoGuideAct.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Each of the three rows starts a chooser with its own title that wraps the same mail
        // intent.
        int[] rows = {R.id.video_tv_feedback, R.id.video_tv_report, R.id.video_tv_incorrect};
        String[] titles = {"Send feedback by mail", "Report a problem by mail", "Report a translation by mail"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent chooser = shadowOf(settings).getNextStartedActivity();
            assertEquals(titles[i], chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("mailto:support@app.example", mail.getDataString());
            // The subject is the same for all three rows, whatever the chooser's title.
            assertEquals("Report a problem: Video Downloader videodownloaderV11.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }

        settings.findViewById(R.id.video_tv_privacy_policy).performClick();
        // The privacy row starts a view of the policy URL.
        assertEquals("https://policy.example/privacy", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
