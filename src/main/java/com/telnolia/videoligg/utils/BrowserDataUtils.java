/*
 * Clears browsing data for the whole app: the history through the bookmark repository and the
 * WebView's saved form data, and all cookies of the process-wide CookieManager.
 */
package com.telnolia.videoligg.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

import com.telnolia.videoligg.data.bookmark.BookmarkRepository;

public final class BrowserDataUtils {

    private BrowserDataUtils() {
    }

    /**
     * Deletes the stored history and what the WebView kept of filled-in forms.
     */
    public static void clearHistory(Context context, BookmarkRepository bookmarkRepository) {
        bookmarkRepository.deleteHistory();
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback skips the result report. flush then asks for the cookie store to be
        // written to persistent storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
