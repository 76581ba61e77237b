package com.telnolia.videoligg.cache;

import android.net.Uri;
import android.text.TextUtils;

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The scheme, host and port of a URL, e.g. "https://example.com" for
     * "https://example.com/a/b?c"; a URL with no host is returned as it is.
     */
    public static String getBaseUrl(String url) {
        Uri uri = Uri.parse(url);
        // A string with no scheme or host, e.g. "about:blank", comes back unchanged.
        if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
    }
}
