/*
 * Browser screen whose concrete subclasses decide incognito mode, history storage, cookie settings
 * and closing. Tabs are kept in a list, and only the current tab's WebView sits in the container
 * at a time. Components elsewhere post events through a static handler that is set in onResume and
 * cleared in onDestroy. Each event rebuilds the shared VideoCache.entries list for the current
 * page, updates the found button and refreshes an open sheet. Injection in onCreate must come
 * before any use of the settings, the repository or the search engines.
 */
package com.telnolia.videoligg.telnolia.videoacty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.all.video.downloader.free.download.R;
import com.anthonycr.bonsai.Completable;
import com.anthonycr.bonsai.CompletableAction;
import com.anthonycr.bonsai.CompletableSubscriber;
import com.anthonycr.bonsai.Schedulers;
import com.anthonycr.bonsai.SingleOnSubscribe;
import com.anthonycr.grant.PermissionsManager;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.VideoIncAct;
import com.telnolia.videoligg.bookmark.BookmarkLoader;
import com.telnolia.videoligg.cache.VideoCache;
import com.telnolia.videoligg.cache.VideoFileUtils;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.data.Bookmark;
import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.dialog.BookmarkDialogBuilder;
import com.telnolia.videoligg.search.SearchEngineManager;
import com.telnolia.videoligg.utils.BookmarkUtils;
import com.telnolia.videoligg.utils.BrowserDataUtils;
import com.telnolia.videoligg.utils.DisplayUtils;
import com.telnolia.videoligg.videodxh.VideoCheckSheet;
import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.videodxh.VideoListSheet;
import com.telnolia.videoligg.videodxh.VideoSetAct;
import com.telnolia.videoligg.videodxh.dialog.ResourceWarningDialogs;
import com.telnolia.videoligg.videodxh.notification.DownloadNotificationListener;
import com.telnolia.videoligg.videoview.TabView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser screen: tabs of web pages with an address bar that opens a URL or searches, and a
 * button that shows the videos found on the page, or says that none were.
 */
public abstract class VideoBroAct extends AppCompatActivity {
    /**
     * A local asset page. After it loads, the history is handed to it as JSON through its
     * showHistory function.
     */
    private static final String HISTORY_PAGE = "file:///android_asset/web/history.html";
    /**
     * The intent action that isPanicTrigger checks for.
     */
    private static final String PANIC_TRIGGER = "info.guardianproject.panic.action.TRIGGER";
    /**
     * Request code for the downloads screen; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_DOWNLOADS = 1122;

    public static String progressBannerId = "video_progress_banner";
    public static String finishedBannerId = "video_finished_banner";

    /**
     * The open browser screen's, so that events from anywhere reach it; null while none is open.
     */
    private static Handler eventHandler;

    /**
     * Filled by injection in onCreate.
     */
    protected DownloadConfig userPreferences;
    BookmarkRepository bookmarkRepository;
    SearchEngineManager searchEngineManager;

    /**
     * Open tabs in the order they were opened; closeTab shows the last one left.
     */
    private final List<TabView> tabs = new ArrayList<>();
    private TabView currentTab;
    private FrameLayout webContainer;
    private TextView titleView;
    private EditText addressBar;
    private TextView foundButton;
    private ImageView hintView;
    /**
     * The last sheet shown, kept so refreshFound can update its list while it is attached.
     */
    private DialogFragment openSheet;

    public abstract void closeActivity();

    public abstract void updateHistory(String url, String title);

    public abstract boolean isIncognito();

    public abstract Completable updateCookiePreference();

    /**
     * Tells the open browser screen that the found videos or the downloads changed; 4 also plays
     * the hint that downloads started.
     */
    public static void sendAction(int code) {
        // A null URL means the event applies whatever page is shown.
        postEvent(code, null);
    }

    /**
     * Like sendAction, for the videos found on one page: 2 its entries changed, 6 its probe ended.
     */
    public static void postEvent(int code, String url) {
        // Copied to a local so the null check and the send use the same handler even if the field
        // is cleared in between.
        Handler handler = eventHandler;
        if (handler != null) {
            // The message carries the code as what and the URL as obj. It is handled on the looper
            // of the thread that built the handler, which is onResume's main thread.
            handler.sendMessage(Message.obtain(handler, code, url));
        }
    }

    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Events for a page other than the shown one are dropped. For example, code 2 with a
            // background tab's URL does nothing, while a null URL always refreshes.
            String url = (String) msg.obj;
            if (url != null && (currentTab == null || !url.equals(currentTab.getUrl()))) {
                return;
            }
            refreshFound();
            // Only code 4 plays the hint; every other code only refreshes.
            if (msg.what == 4) {
                VideoFileUtils.playHintAnimation(hintView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because the lines below read userPreferences.
        VideoBroApp.getAppComponent().inject(this);
        setContentView(R.layout.video_act_bro);
        Toolbar toolbar = (Toolbar) findViewById(R.id.video_toolbar);
        if (isIncognito()) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.text));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        webContainer = (FrameLayout) findViewById(R.id.video_web_container);
        titleView = (TextView) findViewById(R.id.video_page_title);
        hintView = (ImageView) findViewById(R.id.video_hint);
        addressBar = (EditText) findViewById(R.id.video_address_bar);
        addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's Go action and a hardware Enter key. Matching only
                // ACTION_DOWN keeps one key press, which also sends an up event, from opening the
                // address twice.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    openAddress(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        foundButton = (TextView) findViewById(R.id.video_found);
        foundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFoundVideos();
            }
        });
        if (!isIncognito()) {
            // Saved tabs are one URL per line, as saveOpenTabs writes them. Empty pieces, such as
            // the one after the trailing newline, are skipped.
            for (String url : userPreferences.getSavedTabs().split("\n")) {
                if (!TextUtils.isEmpty(url)) {
                    openNewTab(BookmarkDialogBuilder.NewTab.FOREGROUND, url);
                }
            }
        }
        // Leaves at least one tab open, so currentTab is set before the intent is handled.
        if (tabs.isEmpty()) {
            openNewTab(BookmarkDialogBuilder.NewTab.FOREGROUND, null);
        }
        // The launch intent may open another tab or the downloads screen.
        handleNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new handler on each resume makes this screen the receiver of posted events.
        eventHandler = new EventHandler();
        // subscribe starts the returned Completable without any callbacks.
        updateCookiePreference().subscribe();
        for (TabView tab : tabs) {
            // Settings may have changed while another screen was in front.
            tab.applySettings();
        }
        // Videos may have been found or changed while the screen was paused.
        refreshFound();
    }

    @Override
    protected void onDestroy() {
        for (TabView tab : tabs) {
            // Once the WebViews are destroyed the handler is cleared, so events no longer reach a
            // finished screen.
            tab.webView.destroy();
        }
        eventHandler = null;
        super.onDestroy();
    }

    /**
     * Opens a page in a new tab, shown at once; a null URL opens the homepage.
     */
    public void openNewTab(BookmarkDialogBuilder.NewTab newTab, String url) {
        // The newTab value is not read. The tab is added and shown before its page loads, so the
        // title, address bar and found count switch to it at once.
        TabView tab = new TabView(this, userPreferences);
        tabs.add(tab);
        showTab(tab);
        if (url == null) {
            openHomepage(tab);
        } else {
            tab.loadUrl(url);
        }
    }

    private void showTab(TabView tab) {
        currentTab = tab;
        // Only one WebView is attached at a time; the others stay alive in tabs.
        webContainer.removeAllViews();
        webContainer.addView(tab.webView);
        onPageChanged(tab);
        refreshFound();
    }

    private void closeTab(TabView tab) {
        tabs.remove(tab);
        tab.webView.destroy();
        // onBackPressed calls this only when more than one tab is open, so a tab is left to show.
        showTab(tabs.get(tabs.size() - 1));
    }

    private void openHomepage(TabView tab) {
        String homepage = userPreferences.getHomepage();
        // "about:home" means the generated bookmarks page instead of a web address.
        if ("about:home".equals(homepage)) {
            openBookmarks(tab);
        } else {
            tab.loadUrl(homepage);
        }
    }

    private void openBookmarks(final TabView tab) {
        // The page is built on the I/O scheduler and loaded on the main one, because a WebView
        // must be driven from the UI thread.
        new BookmarkLoader(this).createBookmarkPage()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.main())
                .subscribe(new SingleOnSubscribe<String>() {
                    @Override
                    public void onItem(String url) {
                        BookmarkUtils.savePageUrl(url);
                        tab.loadUrl(url);
                    }
                });
    }

    /**
     * A URL opens as it is, a bare host as http, anything else is searched for with the chosen
     * search engine.
     */
    void openAddress(String text) {
        // Trimmed first, so input of only spaces does nothing.
        String query = text.trim();
        if (query.isEmpty()) {
            return;
        }
        String url;
        if (URLUtil.isValidUrl(query)) {
            url = query;
        } else if (!query.contains(" ") && query.contains(".")) {
            url = "http://" + query;
        } else {
            url = searchEngineManager.getCurrentSearchEngine().getQueryUrl() + Uri.encode(query);
        }
        // The address bar shows the final URL, not the typed text.
        addressBar.setText(url);
        currentTab.loadUrl(url);
    }

    public void onPageChanged(TabView tab) {
        // Background tabs report page changes too, but only the shown tab updates the title and
        // the address bar.
        if (tab != currentTab) {
            return;
        }
        titleView.setText(tab.getTitle());
        // This avoids overwriting what the user is typing.
        if (!addressBar.hasFocus()) {
            addressBar.setText(tab.getUrl());
        }
    }

    /**
     * A page loaded: web pages go into the history, the history page is given its items, and
     * the button shows what was found on the page.
     */
    public void onPageFinished(TabView tab) {
        onPageChanged(tab);
        String url = tab.getUrl();
        // Only http and https pages go into the history; asset and file pages do not.
        if (URLUtil.isNetworkUrl(url)) {
            updateHistory(url, tab.getTitle());
        } else if (url != null && url.startsWith(HISTORY_PAGE)) {
            showHistoryItems(tab.webView);
        }
        // A background tab finishing a load does not change the found button.
        if (tab == currentTab) {
            refreshFound();
        }
    }

    /**
     * Stored on the I/O scheduler with no completion callback, so the caller does not wait.
     */
    protected void addItemToHistory(final String url, final String title) {
        Completable.create(new CompletableAction() {
            @Override
            public void onSubscribe(CompletableSubscriber subscriber) {
                bookmarkRepository.addHistoryItem(url, title);
                subscriber.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void showHistoryItems(final WebView webView) {
        Completable.create(new CompletableAction() {
            @Override
            public void onSubscribe(CompletableSubscriber subscriber) {
                // Builds an array like [{"title":…,"url":…}] off the main thread.
                final JSONArray items = new JSONArray();
                try {
                    for (Bookmark item : bookmarkRepository.getAllHistoryItems()) {
                        items.put(new JSONObject().put("title", item.getTitle()).put("url", item.getUrl()));
                    }
                } catch (JSONException e) {
                    // On a JSON error nothing is posted to the page.
                    subscriber.onError(e);
                    return;
                }
                // evaluateJavascript must run on the UI thread, so it is posted to the WebView.
                // The array's string form is a JavaScript literal passed to showHistory.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("showHistory(" + items + ")", null);
                    }
                });
                subscriber.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    public void addBookmark(String title, String url) {
        bookmarkRepository.addBookmark(new Bookmark(title, url));
    }

    public void deleteBookmark(String title, String url) {
        bookmarkRepository.deleteBookmark(new Bookmark(title, url));
    }

    /**
     * The bookmarks changed: a tab that shows them shows them again.
     */
    public void handleBookmarksChange() {
        // Only a current tab that shows the bookmarks page reloads; otherwise nothing happens.
        if (currentTab != null && BookmarkUtils.isBookmarkPage(currentTab.getUrl())) {
            openBookmarks(currentTab);
        }
    }

    /**
     * The videos found on the current page become the list the sheets show.
     */
    private void refreshFound() {
        ArrayList<VideoCache.CacheEntry> found = VideoCache.getEntries(currentTab == null ? null : currentTab.getUrl());
        // The list is filled under its lock, so code that also locks VideoCache.entries sees
        // either the old list or the new one, never a partly filled one.
        synchronized (VideoCache.entries) {
            VideoCache.entries.clear();
            VideoCache.entries.addAll(found);
        }
        // With 3 entries, for example, the button reads the label followed by " 3"; the selected
        // state marks a non-empty list.
        foundButton.setText(getString(R.string.video_videos_found) + " " + VideoCache.entries.size());
        foundButton.setSelected(!VideoCache.entries.isEmpty());
        // Only a sheet still attached is refreshed; a dismissed one is left alone.
        if (openSheet instanceof VideoListSheet && openSheet.isAdded()) {
            ((VideoListSheet) openSheet).refreshList();
        } else if (openSheet instanceof VideoCheckSheet && openSheet.isAdded()) {
            ((VideoCheckSheet) openSheet).refreshList();
        }
    }

    /**
     * Qualities a site extractor found (they have a quality) go to the quality sheet, videos the
     * probe found to the checkbox sheet.
     */
    private void showFoundVideos() {
        // With nothing found, a dialog explains this instead of an empty sheet opening.
        if (VideoCache.entries.isEmpty()) {
            ResourceWarningDialogs.showNoResourceDialog(this, currentTab.getUrl());
            return;
        }
        // The first entry decides the sheet type for the whole list.
        openSheet = VideoCache.entries.get(0).quality != null ? new VideoListSheet() : new VideoCheckSheet();
        openSheet.show(getFragmentManager(), "videos");
    }

    public void closeDrawers(Runnable runnable) {
        // Runs at once, because this screen has no drawers to close.
        runnable.run();
    }

    public void closeBrowser() {
        // Views are detached before the WebViews are destroyed, and currentTab is cleared so
        // nothing refers to a destroyed tab.
        webContainer.removeAllViews();
        for (TabView tab : tabs) {
            tab.webView.destroy();
        }
        tabs.clear();
        currentTab = null;
        finish();
    }

    public void performExitCleanUp() {
        for (TabView tab : tabs) {
            tab.webView.stopLoading();
        }
    }

    public void saveOpenTabs() {
        if (isIncognito()) {
            return;
        }
        StringBuilder urls = new StringBuilder();
        for (TabView tab : tabs) {
            // Only network URLs are saved, so bookmarks and history pages are not restored. Two
            // web tabs give "url1\nurl2\n".
            if (URLUtil.isNetworkUrl(tab.getUrl())) {
                urls.append(tab.getUrl()).append('\n');
            }
        }
        userPreferences.setSavedTabs(urls.toString());
    }

    public boolean isPanicTrigger(Intent intent) {
        return intent != null && PANIC_TRIGGER.equals(intent.getAction());
    }

    /**
     * Forgets everything: the tabs, the history, the cookies and the cache; then the browser closes.
     */
    public void panicClean() {
        if (!tabs.isEmpty()) {
            // A WebView's cache is shared by the whole app, so clearing it through one tab covers
            // all of them; true also deletes the files on disk.
            tabs.get(0).webView.clearCache(true);
        }
        // Emptied so the next launch restores no tabs.
        userPreferences.setSavedTabs("");
        BrowserDataUtils.clearHistory(this, bookmarkRepository);
        BrowserDataUtils.clearCookies(this);
        closeBrowser();
    }

    /**
     * A download notification opens the downloads screen on its page; a link opens in a new tab.
     */
    public void handleNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(DownloadNotificationListener.downloadingExtraKey)) {
            Intent downloads = new Intent(this, VideoFilesAct.class);
            // The extra is present here: true opens the downloads page at position 0, false at
            // position 1.
            downloads.putExtra("position_viewpager", intent.getBooleanExtra(DownloadNotificationListener.downloadingExtraKey, true) ? 0 : 1);
            startActivityForResult(downloads, REQUEST_DOWNLOADS);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            openNewTab(BookmarkDialogBuilder.NewTab.FOREGROUND, intent.getDataString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history, then closes the tab, and leaves the screen
        // only from the last tab.
        if (currentTab != null && currentTab.webView.canGoBack()) {
            currentTab.webView.goBack();
        } else if (tabs.size() > 1) {
            closeTab(currentTab);
        } else {
            closeActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.video_action_downloads:
                startActivityForResult(new Intent(this, VideoFilesAct.class), REQUEST_DOWNLOADS);
                return true;
            case R.id.video_action_history:
                // The history page is given the app's language code in its query.
                currentTab.loadUrl(HISTORY_PAGE + "?lang=" + VideoFileUtils.getLanguageCode(this));
                return true;
            case R.id.video_action_bookmarks:
                openBookmarks(currentTab);
                return true;
            case R.id.video_action_add_bookmark:
                // The URL stands in for a missing page title. The save runs on the I/O scheduler,
                // and the success message shows at once without waiting for it.
                final String title = TextUtils.isEmpty(currentTab.getTitle()) ? currentTab.getUrl() : currentTab.getTitle();
                final String url = currentTab.getUrl();
                Completable.create(new CompletableAction() {
                    @Override
                    public void onSubscribe(CompletableSubscriber subscriber) {
                        addBookmark(title, url);
                        subscriber.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).subscribe();
                DisplayUtils.showMessage(this, R.string.video_added_success);
                return true;
            case R.id.video_action_incognito:
                startActivity(new Intent(this, VideoIncAct.class));
                return true;
            case R.id.video_action_settings:
                startActivity(new Intent(this, VideoSetAct.class));
                return true;
            case R.id.video_action_close_browser:
                closeActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The downloads screen hands back a video's website to open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DOWNLOADS && resultCode == Activity.RESULT_OK && data != null
                && !TextUtils.isEmpty(data.getStringExtra("this_is_new_url"))) {
            currentTab.loadUrl(data.getStringExtra("this_is_new_url"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results on to PermissionsManager so that requests waiting on these
        // permissions get their answer.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
