/*
 * Fills the three injected fields of a VideoBroAct from providers: a DownloadConfig, a
 * BookmarkRepository and a SearchEngineManager. The constructor and the static create method only
 * store the providers. Nothing is fetched until injectMembers runs, and each call asks every
 * provider again.
 */
package com.telnolia.videoligg.telnolia.videoacty;

import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.search.SearchEngineManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VideoBroAct_MembersInjector implements MembersInjector<VideoBroAct> {
    /**
     * Supplies the DownloadConfig that goes into the activity's userPreferences field.
     */
    private final Provider<DownloadConfig> userPreferencesProvider;
    private final Provider<BookmarkRepository> bookmarkRepositoryProvider;
    private final Provider<SearchEngineManager> searchEngineManagerProvider;

    public VideoBroAct_MembersInjector(Provider<DownloadConfig> userPreferencesProvider,
                                       Provider<BookmarkRepository> bookmarkRepositoryProvider,
                                       Provider<SearchEngineManager> searchEngineManagerProvider) {
        this.userPreferencesProvider = userPreferencesProvider;
        this.bookmarkRepositoryProvider = bookmarkRepositoryProvider;
        this.searchEngineManagerProvider = searchEngineManagerProvider;
    }

    public static MembersInjector<VideoBroAct> create(Provider<DownloadConfig> userPreferencesProvider,
                                                      Provider<BookmarkRepository> bookmarkRepositoryProvider,
                                                      Provider<SearchEngineManager> searchEngineManagerProvider) {
        return new VideoBroAct_MembersInjector(userPreferencesProvider, bookmarkRepositoryProvider, searchEngineManagerProvider);
    }

    @Override
    public void injectMembers(VideoBroAct instance) {
        // A null instance fails at once with a message, before any provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are set in this order, so a provider that throws leaves the fields after it
        // unset.
        instance.userPreferences = userPreferencesProvider.get();
        instance.bookmarkRepository = bookmarkRepositoryProvider.get();
        instance.searchEngineManager = searchEngineManagerProvider.get();
    }
}
