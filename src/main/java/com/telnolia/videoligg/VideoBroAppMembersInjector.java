/*
 * Dagger members injector for VideoBroApp: it keeps a provider for the download settings and one
 * for the bookmark repository. injectMembers takes a value from each provider and assigns it to
 * the app's package-private fields. create is a static factory that calls the constructor.
 */
package com.telnolia.videoligg;

import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.config.DownloadConfig;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class VideoBroAppMembersInjector implements MembersInjector<VideoBroApp> {
	private final Provider<DownloadConfig> userPreferencesProvider;
	private final Provider<BookmarkRepository> bookmarkRepositoryProvider;

	public VideoBroAppMembersInjector(Provider<DownloadConfig> userPreferencesProvider, Provider<BookmarkRepository> bookmarkRepositoryProvider) {
		// assert runs only when assertions are enabled; otherwise a null provider is stored and
		// the NullPointerException surfaces on its first get().
		assert userPreferencesProvider != null;
		this.userPreferencesProvider = userPreferencesProvider;
		assert bookmarkRepositoryProvider != null;
		this.bookmarkRepositoryProvider = bookmarkRepositoryProvider;
	}

	public static MembersInjector<VideoBroApp> create(Provider<DownloadConfig> userPreferencesProvider, Provider<BookmarkRepository> bookmarkRepositoryProvider) {
		return new VideoBroAppMembersInjector(userPreferencesProvider, bookmarkRepositoryProvider);
	}

	public void injectMembers(VideoBroApp instance) {
		// A null target fails at once with a message, not partway through assignment.
		if (instance != null) {
			// Each injection asks the providers again, so whether the app gets shared objects
			// depends on how they are scoped.
			instance.userPreferences = userPreferencesProvider.get();
			instance.bookmarkRepository = bookmarkRepositoryProvider.get();
		} else {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
	}
}
