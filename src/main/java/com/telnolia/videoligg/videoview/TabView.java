/*
 * Builds one browser tab around a new WebView tied to the VideoBroAct that owns it. Page events
 * keep the tab's current address and title and report changes back to the activity. Every resource
 * the page loads, not only the page itself, starts a new UrlDispatchThread with the resource
 * address and the page address and title at that moment. While ad blocking is on, requests to the
 * listed ad hosts get an empty plain-text response. The password and form-data settings are
 * applied at construction and again on each applySettings call.
 */
package com.telnolia.videoligg.videoview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.download.BrowserDownloadListener;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.videodxh.HistoryJsBridge;
import com.telnolia.videoligg.videodxh.resolve.UrlDispatchThread;

import java.io.ByteArrayInputStream;

/**
 * One tab of the browser: its WebView, whose every loaded resource is handed to UrlDispatchThread
 * to look for videos, whose downloads go to BrowserDownloadListener and whose pages reach
 * HistoryJsBridge as VideoBridge.
 */
public class TabView {
    /**
     * Hosts whose requests are answered empty while ad blocking is on.
     */
    private static final String[] AD_HOSTS = {"doubleclick.net", "googlesyndication.com",
            "googleadservices.com", "adservice.google.com", "adnxs.com", "popads.net", "propellerads.com"};

    public final Activity activity;
    public final VideoBroAct uiController;
    public final WebView webView;
    private final DownloadConfig settings;
    private String pageUrl;
    private String title = "";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public TabView(VideoBroAct uiController, DownloadConfig settings) {
        // The activity and the controller are the same VideoBroAct object, kept under two types.
        this.activity = uiController;
        this.uiController = uiController;
        this.settings = settings;
        webView = new WebView(uiController);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for pages to call the VideoBridge interface added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Runs before any page loads, so the first page already follows the saved password
        // setting.
        applySettings();
        webView.addJavascriptInterface(new HistoryJsBridge(this), "VideoBridge");
        webView.setDownloadListener(new BrowserDownloadListener(uiController));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                // The title is reset on each new page, so the new page's resources carry an empty
                // title until onReceivedTitle runs, not the old page's title.
                title = "";
                TabView.this.uiController.onPageChanged(TabView.this);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // One thread per resource: a page with many requests starts many threads, each
                // with pageUrl and title as they stand now.
                new UrlDispatchThread(activity, url, pageUrl, title).start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageUrl = url;
                TabView.this.uiController.onPageFinished(TabView.this);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning null lets the WebView load the request as usual. Only a listed host
                // with the setting on is answered here.
                if (TabView.this.settings.isAdBlockEnabled() && isAdHost(request.getUrl())) {
                    // The empty body answers the request without contacting the ad host.
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                }
                return null;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String receivedTitle) {
                title = receivedTitle;
                TabView.this.uiController.onPageChanged(TabView.this);
            }
        });
    }

    static boolean isAdHost(Uri url) {
        String host = url.getHost();
        if (host == null) {
            return false;
        }
        for (String adHost : AD_HOSTS) {
            // Matches the host itself or any subdomain, so "ads.doubleclick.net" matches. The
            // leading dot keeps "notdoubleclick.net" from matching.
            if (host.equals(adHost) || host.endsWith("." + adHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the password setting, which may change while the tab is open.
     */
    public void applySettings() {
        webView.getSettings().setSavePassword(settings.isSavePasswordsEnabled());
        // Form-data saving follows the same password setting as password saving.
        webView.getSettings().setSaveFormData(settings.isSavePasswordsEnabled());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * The page shown: the one started last, until the WebView knows it.
     */
    public String getUrl() {
        // pageUrl is set in onPageStarted, so it can be ahead of webView.getUrl(). Before any page
        // starts it is null, and the WebView's own address is returned.
        return pageUrl != null ? pageUrl : webView.getUrl();
    }

    public String getTitle() {
        return title;
    }
}
