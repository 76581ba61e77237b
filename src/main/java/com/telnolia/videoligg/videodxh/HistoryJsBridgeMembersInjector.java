/*
 * Fills HistoryJsBridge's two injected fields from Dagger providers. create builds the injector,
 * and injectMembers delegates to injectFields. That method calls get() on each provider once per
 * bridge, and the bridge's constructor runs this step.
 */
package com.telnolia.videoligg.videodxh;

import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.dialog.BookmarkDialogBuilder;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HistoryJsBridgeMembersInjector implements MembersInjector<HistoryJsBridge> {
    private final Provider<BookmarkRepository> bookmarkRepositoryProvider;
    private final Provider<BookmarkDialogBuilder> bookmarkDialogBuilderProvider;

    public HistoryJsBridgeMembersInjector(Provider<BookmarkRepository> bookmarkRepositoryProvider, Provider<BookmarkDialogBuilder> bookmarkDialogBuilderProvider) {
        // These asserts are checked only when assertions are enabled. Otherwise a null provider is
        // stored and fails later, at get().
        assert bookmarkRepositoryProvider != null;
        this.bookmarkRepositoryProvider = bookmarkRepositoryProvider;
        assert bookmarkDialogBuilderProvider != null;
        this.bookmarkDialogBuilderProvider = bookmarkDialogBuilderProvider;
    }

    public static MembersInjector<HistoryJsBridge> create(Provider<BookmarkRepository> bookmarkRepositoryProvider, Provider<BookmarkDialogBuilder> bookmarkDialogBuilderProvider) {
        return new HistoryJsBridgeMembersInjector(bookmarkRepositoryProvider, bookmarkDialogBuilderProvider);
    }

    @Override
    public void injectMembers(HistoryJsBridge instance) {
        injectFields(instance);
    }

    /**
     * A null instance throws a NullPointerException instead of being skipped. Each call asks the
     * providers again, so whether bridges share objects depends on the provider bindings.
     */
    public void injectFields(HistoryJsBridge instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.bookmarkRepository = this.bookmarkRepositoryProvider.get();
            instance.bookmarkDialogBuilder = this.bookmarkDialogBuilderProvider.get();
        }
    }
}
