package com.telnolia.videoligg.utils;

/**
 * Small helpers of the bookmark pages.
 */
public final class BookmarkUtils {
    /**
     * A single slot for the whole process. Each savePageUrl replaces the last address, and the
     * slot holds null until the first call.
     */
    private static String pageUrl;

    private BookmarkUtils() {
    }

    /**
     * Throws a NullPointerException with no message. Otherwise it returns the same reference it
     * was given.
     */
    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * Remembers the address of the bookmark page made last, so a tab showing it can be told apart.
     */
    public static void savePageUrl(String url) {
        pageUrl = url;
    }

    public static boolean isBookmarkPage(String url) {
        // While pageUrl is null no address matches, because a null url is rejected and
        // equals(null) is false.
        return url != null && url.equals(pageUrl);
    }
}
