/*
 * Sets BookmarkLoader's repository field from a provider, in the shape of a Dagger members
 * injector. DaggerAppComponent creates it with the singleton repository provider.
 */
package com.telnolia.videoligg.bookmark;

import com.telnolia.videoligg.data.bookmark.BookmarkRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BookmarkLoader_MembersInjector implements MembersInjector<BookmarkLoader> {
    private final Provider<BookmarkRepository> bookmarkRepositoryProvider;

    public BookmarkLoader_MembersInjector(Provider<BookmarkRepository> bookmarkRepositoryProvider) {
        this.bookmarkRepositoryProvider = bookmarkRepositoryProvider;
    }

    public static MembersInjector<BookmarkLoader> create(Provider<BookmarkRepository> bookmarkRepositoryProvider) {
        return new BookmarkLoader_MembersInjector(bookmarkRepositoryProvider);
    }

    @Override
    public void injectMembers(BookmarkLoader instance) {
        // A null target fails at once with a message, instead of later at the field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked on every injection. Whether that yields one shared repository
        // depends on the provider passed to create.
        instance.bookmarkRepository = bookmarkRepositoryProvider.get();
    }
}
