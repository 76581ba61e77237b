package com.telnolia.videoligg.search.engine;

/**
 * A search engine: its name, and the address a search term is appended to.
 */
public class SearchEngine {
    private final int titleRes;
    /**
     * The search term is appended directly, so the address must end where the term begins, as in
     * "?q=". This is null for CustomSearchEngine, which overrides the getter.
     */
    private final String queryUrl;

    public SearchEngine(int titleRes, String queryUrl) {
        this.titleRes = titleRes;
        this.queryUrl = queryUrl;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getQueryUrl() {
        return queryUrl;
    }
}
