/*
 * Dagger module that supplies app-wide objects built from the Application given to its
 * constructor. The download settings, the bookmark repository and the data repository are
 * singletons within the component. The search engine manager and the bookmark dialog builder are
 * made new for each injection, but they receive those shared singletons. So every copy works on
 * the same settings and the same bookmark store.
 */
package com.telnolia.videoligg.module;

import android.app.Application;

import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.data.local.DataRepository;
import com.telnolia.videoligg.dialog.BookmarkDialogBuilder;
import com.telnolia.videoligg.download.InjectableBase;
import com.telnolia.videoligg.search.SearchEngineManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public DownloadConfig provideDownloadConfig() {
        return new DownloadConfig(application);
    }

    @Provides
    @Singleton
    public BookmarkRepository provideBookmarkRepository() {
        return new BookmarkRepository(application);
    }

    @Provides
    @Singleton
    public DataRepository provideDataRepository() {
        return new DataRepository();
    }

    /**
     * Not scoped, so each injection gets a new instance.
     */
    @Provides
    public InjectableBase provideInjectableBase() {
        return new InjectableBase();
    }

    @Provides
    public SearchEngineManager provideSearchEngineManager(DownloadConfig config) {
        return new SearchEngineManager(config);
    }

    @Provides
    public BookmarkDialogBuilder provideBookmarkDialogBuilder(BookmarkRepository bookmarkRepository) {
        return new BookmarkDialogBuilder(bookmarkRepository);
    }
}
