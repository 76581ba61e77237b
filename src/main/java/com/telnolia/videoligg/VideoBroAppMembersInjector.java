package com.telnolia.videoligg;

import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.config.DownloadConfig;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class VideoBroAppMembersInjector implements MembersInjector<VideoBroApp> {
	private final Provider<DownloadConfig> userPreferencesProvider;
	private final Provider<BookmarkRepository> bookmarkRepositoryProvider;
	/**
	 * Because this is true, both checks below always pass, and null providers are stored instead
	 * of raising AssertionError.
	 */
	private static final boolean $assertionsDisabled = true;


	public VideoBroAppMembersInjector(Provider<DownloadConfig> userPreferencesProvider, Provider<BookmarkRepository> bookmarkRepositoryProvider) {
		if ($assertionsDisabled || userPreferencesProvider != null) {
			this.userPreferencesProvider = userPreferencesProvider;
			if ($assertionsDisabled || bookmarkRepositoryProvider != null) {
				this.bookmarkRepositoryProvider = bookmarkRepositoryProvider;
				return;
			} else {
				throw new AssertionError();
			}
		} else {
			throw new AssertionError();
		}
	}

	public static MembersInjector<VideoBroApp> create(Provider<DownloadConfig> userPreferencesProvider, Provider<BookmarkRepository> bookmarkRepositoryProvider) {
		return new VideoBroAppMembersInjector(userPreferencesProvider, bookmarkRepositoryProvider);
	}

	/**
	 * Writes VideoBroApp's package-private fields directly, so those fields must stay non-private.
	 * Each call takes a fresh get() from both providers, userPreferences first. A null instance
	 * throws NullPointerException.
	 */
	public void injectMembers(VideoBroApp instance) {
		if (instance != null) {
			instance.userPreferences = userPreferencesProvider.get();
			instance.bookmarkRepository = bookmarkRepositoryProvider.get();
		} else {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
	}
}
