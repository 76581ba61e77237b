package com.telnolia.videoligg.data;

/**
 * A page kept by the user: a bookmark, or an entry of the browsing history.
 */
public class Bookmark {
    /**
     * Both fields are final; a changed bookmark is a new Bookmark, as editBookmark shows.
     */
    private final String title;
    private final String url;

    public Bookmark(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
