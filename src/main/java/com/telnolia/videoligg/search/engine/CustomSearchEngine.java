package com.telnolia.videoligg.search.engine;

import com.all.video.downloader.free.download.R;
import com.telnolia.videoligg.config.DownloadConfig;

/**
 * The search engine whose address the user gives in the settings.
 */
public class CustomSearchEngine extends SearchEngine {
    private final DownloadConfig config;

    public CustomSearchEngine(DownloadConfig config) {
        // There is no fixed address. getQueryUrl reads the setting on every call, so a changed
        // setting applies without new objects.
        super(R.string.video_search_engine_custom, null);
        this.config = config;
    }

    @Override
    public String getQueryUrl() {
        return config.getSearchUrl();
    }
}
