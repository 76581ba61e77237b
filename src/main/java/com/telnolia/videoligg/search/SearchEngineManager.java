/*
 * Picks the engine used for address-bar searches. Each call builds a fresh list of three fixed
 * engines plus the custom one, and the index kept in the settings selects from it. Because the
 * objects are new each time, engines are matched by title resource rather than by identity.
 */
package com.telnolia.videoligg.search;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.search.engine.CustomSearchEngine;
import com.telnolia.videoligg.search.engine.SearchEngine;

import java.util.Arrays;
import java.util.List;

/**
 * The search engines to choose from; the setting keeps the chosen one's index.
 */
public class SearchEngineManager {
    private final DownloadConfig config;

    public SearchEngineManager(DownloadConfig config) {
        this.config = config;
    }

    /**
     * List positions are what the settings store, so reordering this list changes which engine a
     * saved choice means. The custom entry reads its address from config on every query.
     */
    public List<SearchEngine> getAllSearchEngines() {
        return Arrays.asList(
                new SearchEngine(R.string.video_search_engine_google, "https://www.google.com/search?q="),
                new SearchEngine(R.string.video_search_engine_bing, "https://www.bing.com/search?q="),
                new SearchEngine(R.string.video_search_engine_duckduckgo, "https://duckduckgo.com/?q="),
                new CustomSearchEngine(config));
    }

    public int indexOf(SearchEngine searchEngine) {
        List<SearchEngine> searchEngines = getAllSearchEngines();
        for (int i = 0; i < searchEngines.size(); i++) {
            // An engine taken from an earlier list matches by title and gets its position, for
            // example 2 for the third one. An unknown title gives -1.
            if (searchEngines.get(i).getTitleRes() == searchEngine.getTitleRes()) {
                return i;
            }
        }
        return -1;
    }

    public SearchEngine getCurrentSearchEngine() {
        List<SearchEngine> searchEngines = getAllSearchEngines();
        int choice = config.getSearchChoice();
        // A stored choice out of range, such as -1 or 7, falls back to index 0, the first engine.
        return searchEngines.get(choice >= 0 && choice < searchEngines.size() ? choice : 0);
    }
}
