package com.telnolia.videoligg;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android plays on a phone: it runs FileDownloader's service, and it loads
 * the page a WebView was told to load, telling the WebView's clients of its title and of each
 * resource the page loads. The tests and the start command use it.
 */
public final class BrowserHost {

    /**
     * Static helpers only; never instantiated.
     */
    private BrowserHost() {
    }

    /**
     * A phone with the app installed: its install-time permissions granted, on Wi-Fi, with 4 GB of
     * storage, 2 GB of it free.
     */
    public static void hostPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.FOREGROUND_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // ShadowStatFs counts 4096-byte blocks: 1,000,000 blocks is about 4.1 GB in total, and
        // 500,000 free and available is about 2 GB.
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
    }

    /**
     * Starts the download service the app binds, as Android would.
     */
    public static void hostDownloadService() {
        FileDownloader.getImpl().bindService();
        // Flags 0 and start id 1, as the first start of the service would get.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        // Lets the binding callbacks posted to the main looper run, so tasks started afterwards
        // find the service connected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Loads the page the WebView was last told to load: its start, title, resources (the page
     * itself and everything with a src) and end reach the WebView's clients.
     */
    public static Document loadPage(WebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        Document page = fetch(url);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The order mirrors a real load: started, title, resources, finished. Clients that collect
        // resources between start and finish depend on it.
        client.onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, page.title());
        // The page URL is reported as a resource first, so a client sees the page itself as well
        // as its media.
        client.onLoadResource(webView, url);
        for (Element element : page.select("[src]")) {
            // absUrl resolves a relative src against the page URL, which fetch() passes as the
            // base URI.
            client.onLoadResource(webView, element.absUrl("src"));
        }
        client.onPageFinished(webView, url);
        // Runs whatever the clients posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static Document fetch(String url) throws IOException {
        // Covers both http and https.
        if (url.startsWith("http")) {
            return Jsoup.connect(url).get();
        }
        if (url.startsWith("file:///android_asset/")) {
            // The query is dropped, so "web/history.html?x" maps to
            // src/main/assets/web/history.html relative to the working directory.
            String asset = url.substring("file:///android_asset/".length()).replaceAll("\\?.*", "");
            return Jsoup.parse(new File("src/main/assets", asset), "UTF-8", url);
        }
        if (url.startsWith("file:")) {
            // Only absolute file: URIs reach here; URI.create throws on a malformed one.
            return Jsoup.parse(new File(URI.create(url)), "UTF-8", url);
        }
        // Any other scheme gets an empty shell: an empty title and no src elements to report.
        return Document.createShell(url);
    }
}
