/*
 * Implements AppComponent in the shape Dagger produces. A Builder takes the AppModule, initialize
 * wraps each module method in a Provider, and each inject method passes its argument to the
 * members injector made for that class. The download config, bookmark repository and data
 * repository are wrapped in DoubleCheck, so each is created once per component. The injectable
 * base, search engine manager and bookmark dialog builder are built anew on each request.
 * Providers are lazy: no module method runs until an injector first asks for its value.
 */
package com.telnolia.videoligg.di;

import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.VideoBroAppMembersInjector;
import com.telnolia.videoligg.bookmark.BookmarkLoader;
import com.telnolia.videoligg.bookmark.BookmarkLoader_MembersInjector;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.data.local.DataRepository;
import com.telnolia.videoligg.dialog.BookmarkDialogBuilder;
import com.telnolia.videoligg.download.BrowserDownloadListener;
import com.telnolia.videoligg.download.BrowserDownloadListener_MembersInjector;
import com.telnolia.videoligg.download.InjectableBase;
import com.telnolia.videoligg.download.InjectableBase_MembersInjector;
import com.telnolia.videoligg.module.AppModule;
import com.telnolia.videoligg.search.SearchEngineManager;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct;
import com.telnolia.videoligg.telnolia.videoacty.VideoBroAct_MembersInjector;
import com.telnolia.videoligg.videodxh.HistoryJsBridge;
import com.telnolia.videoligg.videodxh.HistoryJsBridgeMembersInjector;
import com.telnolia.videoligg.videodxh.VideoCheckSheet;
import com.telnolia.videoligg.videodxh.VideoCheckSheet_MembersInjector;
import com.telnolia.videoligg.videodxh.VideoFilesAct;
import com.telnolia.videoligg.videodxh.VideoFilesAct_MembersInjector;
import com.telnolia.videoligg.videodxh.VideoListSheet;
import com.telnolia.videoligg.videodxh.VideoListSheet_MembersInjector;
import com.telnolia.videoligg.videodxh.VideoSetAct;
import com.telnolia.videoligg.videodxh.VideoSetAct_MembersInjector;
import com.telnolia.videoligg.videodxh.VideoVidAct;
import com.telnolia.videoligg.videodxh.VideoVidAct_MembersInjector;
import com.telnolia.videoligg.videodxh.lists.FinishedFragment;
import com.telnolia.videoligg.videodxh.lists.FinishedFragmentMembersInjector;
import com.telnolia.videoligg.videodxh.lists.ProgressFragment;
import com.telnolia.videoligg.videodxh.lists.ProgressFragmentMembersInjector;
import com.telnolia.videoligg.videodxh.videofolr.VideoFolAct;
import com.telnolia.videoligg.videodxh.videofolr.VideoFolAct_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

/**
 * The app component, written in the form Dagger generates: singletons behind DoubleCheck, and one
 * members injector for each class the component injects.
 */
public final class DaggerAppComponent implements AppComponent {
    /**
     * These are set once in initialize and never reassigned, and the injectors below hold the same
     * provider objects.
     */
    private Provider<DownloadConfig> downloadConfigProvider;
    private Provider<BookmarkRepository> bookmarkRepositoryProvider;
    private Provider<DataRepository> dataRepositoryProvider;
    private Provider<InjectableBase> injectableBaseProvider;
    private Provider<SearchEngineManager> searchEngineManagerProvider;
    private Provider<BookmarkDialogBuilder> bookmarkDialogBuilderProvider;

    /**
     * One injector per inject method, each built in initialize from the providers its target class
     * needs.
     */
    private MembersInjector<VideoBroApp> videoBroAppMembersInjector;
    private MembersInjector<VideoBroAct> videoBroActMembersInjector;
    private MembersInjector<BrowserDownloadListener> browserDownloadListenerMembersInjector;
    private MembersInjector<InjectableBase> injectableBaseMembersInjector;
    private MembersInjector<HistoryJsBridge> historyJsBridgeMembersInjector;
    private MembersInjector<BookmarkLoader> bookmarkLoaderMembersInjector;
    private MembersInjector<VideoListSheet> videoListSheetMembersInjector;
    private MembersInjector<VideoCheckSheet> videoCheckSheetMembersInjector;
    private MembersInjector<VideoFilesAct> videoFilesActMembersInjector;
    private MembersInjector<ProgressFragment> progressFragmentMembersInjector;
    private MembersInjector<FinishedFragment> finishedFragmentMembersInjector;
    private MembersInjector<VideoVidAct> videoVidActMembersInjector;
    private MembersInjector<VideoSetAct> videoSetActMembersInjector;
    private MembersInjector<VideoFolAct> videoFolActMembersInjector;

    /**
     * Private, so a component exists only through Builder.build, which has already checked that a
     * module is set.
     */
    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // Captured once, so every provider calls methods on the same module object.
        final AppModule appModule = builder.appModule;
        // DoubleCheck makes get() call provideDownloadConfig only on the first request, with
        // locking for concurrent first calls, and return that same object afterwards. For example,
        // VideoBroApp and VideoSetAct, injected in either order, receive one shared
        // DownloadConfig.
        this.downloadConfigProvider = DoubleCheck.provider(new Provider<DownloadConfig>() {
            @Override
            public DownloadConfig get() {
                return appModule.provideDownloadConfig();
            }
        });
        this.bookmarkRepositoryProvider = DoubleCheck.provider(new Provider<BookmarkRepository>() {
            @Override
            public BookmarkRepository get() {
                return appModule.provideBookmarkRepository();
            }
        });
        this.dataRepositoryProvider = DoubleCheck.provider(new Provider<DataRepository>() {
            @Override
            public DataRepository get() {
                return appModule.provideDataRepository();
            }
        });
        // Not wrapped, so every injection that asks for InjectableBase gets a fresh one from the
        // module.
        this.injectableBaseProvider = new Provider<InjectableBase>() {
            @Override
            public InjectableBase get() {
                return appModule.provideInjectableBase();
            }
        };
        this.searchEngineManagerProvider = new Provider<SearchEngineManager>() {
            @Override
            public SearchEngineManager get() {
                // Each get makes a new SearchEngineManager, but all of them are given the one
                // shared DownloadConfig.
                return appModule.provideSearchEngineManager(downloadConfigProvider.get());
            }
        };
        this.bookmarkDialogBuilderProvider = new Provider<BookmarkDialogBuilder>() {
            @Override
            public BookmarkDialogBuilder get() {
                // Likewise, each dialog builder is new, while the repository passed in is the
                // shared singleton.
                return appModule.provideBookmarkDialogBuilder(bookmarkRepositoryProvider.get());
            }
        };

        // Injectors are created only after every provider field above is assigned, because create
        // receives the field values at this moment. Moving one of these lines above its provider's
        // assignment would pass null.
        this.videoBroAppMembersInjector = VideoBroAppMembersInjector.create(downloadConfigProvider, bookmarkRepositoryProvider);
        this.videoBroActMembersInjector = VideoBroAct_MembersInjector.create(downloadConfigProvider, bookmarkRepositoryProvider, searchEngineManagerProvider);
        // The download listener draws on three providers; only InjectableBase among them yields a
        // new object per injection.
        this.browserDownloadListenerMembersInjector = BrowserDownloadListener_MembersInjector.create(downloadConfigProvider, injectableBaseProvider, dataRepositoryProvider);
        this.injectableBaseMembersInjector = InjectableBase_MembersInjector.create(dataRepositoryProvider);
        // The JS bridge gets the shared repository and a new BookmarkDialogBuilder each time it is
        // injected.
        this.historyJsBridgeMembersInjector = HistoryJsBridgeMembersInjector.create(bookmarkRepositoryProvider, bookmarkDialogBuilderProvider);
        // Receives the same DoubleCheck provider as every other bookmark user, so BookmarkLoader
        // and the activities share one database helper.
        this.bookmarkLoaderMembersInjector = BookmarkLoader_MembersInjector.create(bookmarkRepositoryProvider);
        this.videoListSheetMembersInjector = VideoListSheet_MembersInjector.create(downloadConfigProvider);
        this.videoCheckSheetMembersInjector = VideoCheckSheet_MembersInjector.create(downloadConfigProvider);
        this.videoFilesActMembersInjector = VideoFilesAct_MembersInjector.create(downloadConfigProvider);
        this.progressFragmentMembersInjector = ProgressFragmentMembersInjector.create(downloadConfigProvider);
        this.finishedFragmentMembersInjector = FinishedFragmentMembersInjector.create(downloadConfigProvider);
        this.videoVidActMembersInjector = VideoVidAct_MembersInjector.create(downloadConfigProvider);
        // The settings activity gets the shared config, a new search engine manager and the shared
        // repository.
        this.videoSetActMembersInjector = VideoSetAct_MembersInjector.create(downloadConfigProvider, searchEngineManagerProvider, bookmarkRepositoryProvider);
        this.videoFolActMembersInjector = VideoFolAct_MembersInjector.create(downloadConfigProvider);
    }

    @Override
    public void inject(VideoBroApp app) {
        // Like every inject method here, this forwards directly to the injector built in
        // initialize.
        videoBroAppMembersInjector.injectMembers(app);
    }

    @Override
    public void inject(VideoBroAct activity) {
        videoBroActMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(BrowserDownloadListener listener) {
        browserDownloadListenerMembersInjector.injectMembers(listener);
    }

    @Override
    public void inject(InjectableBase base) {
        injectableBaseMembersInjector.injectMembers(base);
    }

    @Override
    public void inject(HistoryJsBridge bridge) {
        historyJsBridgeMembersInjector.injectMembers(bridge);
    }

    @Override
    public void inject(BookmarkLoader loader) {
        bookmarkLoaderMembersInjector.injectMembers(loader);
    }

    @Override
    public void inject(VideoListSheet sheet) {
        videoListSheetMembersInjector.injectMembers(sheet);
    }

    @Override
    public void inject(VideoCheckSheet sheet) {
        videoCheckSheetMembersInjector.injectMembers(sheet);
    }

    @Override
    public void inject(VideoFilesAct activity) {
        videoFilesActMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(ProgressFragment fragment) {
        progressFragmentMembersInjector.injectMembers(fragment);
    }

    @Override
    public void inject(FinishedFragment fragment) {
        finishedFragmentMembersInjector.injectMembers(fragment);
    }

    @Override
    public void inject(VideoVidAct activity) {
        videoVidActMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(VideoSetAct activity) {
        videoSetActMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(VideoFolAct activity) {
        videoFolActMembersInjector.injectMembers(activity);
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        /**
         * Fails with IllegalStateException naming AppModule when appModule was never called, so a
         * missing module is caught at build rather than at the first injection.
         */
        public AppComponent build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        public Builder appModule(AppModule appModule) {
            // checkNotNull rejects a null module right here, so build never receives a null that
            // was set explicitly.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
