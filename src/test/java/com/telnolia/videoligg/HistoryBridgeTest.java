/*
 * Exercises HistoryJsBridge directly, the object the browser's WebView exposes to page script
 * under the name VideoBridge, to check that each bridge call reaches the browser or the bookmark
 * repository. Setup seeds two history entries, builds VideoMainAct and takes the bridge from the
 * WebView's shadow, so both tests start with the same history and a fresh activity. Each step
 * calls a bridge method, then idle() or await() from AppTestCase, then checks what the WebView
 * loaded, which dialog appeared or what the repository holds. SettingsTest reuses the editTexts
 * helper to fill in dialog fields.
 */
package com.telnolia.videoligg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telnolia.videoligg.videodxh.HistoryJsBridge;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history and bookmark pages call HistoryJsBridge as their JavaScript would.
 */
public class HistoryBridgeTest extends AppTestCase {
    private VideoBroApp app;
    private VideoMainAct activity;
    private HistoryJsBridge bridge;

    /**
     * Walks the view tree depth first and collects every EditText in child order; a view that is
     * neither an EditText nor a ViewGroup adds nothing. Callers take index 0, so the first field
     * found in a dialog is the one that gets edited.
     */
    static List<EditText> editTexts(View view) {
        List<EditText> found = new ArrayList<>();
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Before
    public void openBrowser() {
        app = (VideoBroApp) RuntimeEnvironment.getApplication();
        // Two rows exist before the activity is built, which is why the first test expects exactly
        // one row after deleting one.
        app.bookmarkRepository.addHistoryItem("http://one.example/", "One");
        app.bookmarkRepository.addHistoryItem("http://two.example/", "Two");
        activity = Robolectric.buildActivity(VideoMainAct.class).setup().get();
        // The bridge is looked up by the name the app registers on the WebView; the cast fails if
        // that name is bound to another type.
        bridge = (HistoryJsBridge) shadowOf(BrowseTest.webView(activity)).getJavascriptInterface("VideoBridge");
    }

    @Test
    public void historyPageCallsOpenDeleteAndClearAll() throws Exception {
        // A click on a history row loads that URL in the WebView the test reads.
        bridge.onUrlClick("http://one.example/");
        idle();
        assertEquals("http://one.example/", BrowseTest.loaded(activity));

        bridge.onHistoryDelete("http://one.example/");
        // The test waits for the count to drop from two to one rather than asserting right after
        // the call.
        await(() -> app.bookmarkRepository.getAllHistoryItems().size() == 1);

        // Clearing all history asks first; only the positive button of the latest dialog clears
        // it, and the page is then told through the script call deleteAllHistory().
        bridge.onAllHistoryDelete();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "javascript:deleteAllHistory()".equals(BrowseTest.loaded(activity)));
        assertTrue(app.bookmarkRepository.getAllHistoryItems().isEmpty());

        // A row added after clearing gives the history page exactly one item, which pins the JSON
        // passed to showHistory.
        app.bookmarkRepository.addHistoryItem("http://three.example/", "Three");
        bridge.onMoreClick();
        idle();
        // onMoreClick opens the bundled history page with a lang query parameter; its value is not
        // checked.
        assertTrue(BrowseTest.loaded(activity).startsWith("file:///android_asset/web/history.html?lang="));
        // Loading the page is what sends the JSON; the slashes in the URL arrive escaped as
        // backslash-slash.
        BrowserHost.loadPage(BrowseTest.webView(activity));
        await(() -> String.valueOf(shadowOf(BrowseTest.webView(activity)).getLastEvaluatedJavascript())
                .equals("showHistory([{\"title\":\"Three\",\"url\":\"http:\\/\\/three.example\\/\"}])"));
    }

    @Test
    public void bookmarkCallsSaveEditDeleteAndOpenInANewTab() throws Exception {
        // Saving a bookmark also moves the browser to the bookmarks page, which the wait checks by
        // the URL's ending.
        bridge.saveToBookmark("http://one.example/", "One");
        await(() -> BrowseTest.loaded(activity).endsWith("/bookmarks.html"));
        assertEquals("One", app.bookmarkRepository.getAllBookmarks().get(0).getTitle());

        // onEditBookmark takes the title first and the URL second, the reverse of saveToBookmark's
        // order.
        bridge.onEditBookmark("One", "http://one.example/");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first EditText in the edit dialog's tree is taken to be the title field.
        editTexts(dialog.getWindow().getDecorView()).get(0).setText("Renamed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Renamed".equals(app.bookmarkRepository.getAllBookmarks().get(0).getTitle()));

        // Deleting by URL and title leaves no bookmarks, as only one was saved.
        bridge.onBookmarkDelete("http://one.example/", "One");
        await(() -> app.bookmarkRepository.getAllBookmarks().isEmpty());

        // In this activity the new-tab call ends with the URL loaded in the same WebView the test
        // reads.
        bridge.openInNewTb("http://two.example/");
        idle();
        assertEquals("http://two.example/", BrowseTest.loaded(activity));
    }
}
