/*
 * Fills three fields of a VideoSetAct from their providers. Each provider is queried once per
 * injectMembers call, in the order settings, search engine manager, bookmark repository.
 */
package com.telnolia.videoligg.videodxh;

import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.search.SearchEngineManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoSetAct_MembersInjector implements MembersInjector<VideoSetAct> {
  private final Provider<DownloadConfig> settingsProvider;

  private final Provider<SearchEngineManager> searchEngineManagerProvider;

  private final Provider<BookmarkRepository> bookmarkRepositoryProvider;

  public VideoSetAct_MembersInjector(Provider<DownloadConfig> settingsProvider,
      Provider<SearchEngineManager> searchEngineManagerProvider,
      Provider<BookmarkRepository> bookmarkRepositoryProvider) {
    // Each assert checks its provider only when assertions are enabled, and a null provider would
    // fail later at get. The providers are kept unchanged, so each injection gets whatever its
    // provider returns at that call.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert searchEngineManagerProvider != null;
    this.searchEngineManagerProvider = searchEngineManagerProvider;
    assert bookmarkRepositoryProvider != null;
    this.bookmarkRepositoryProvider = bookmarkRepositoryProvider;
  }

  public static MembersInjector<VideoSetAct> create(Provider<DownloadConfig> settingsProvider,
      Provider<SearchEngineManager> searchEngineManagerProvider,
      Provider<BookmarkRepository> bookmarkRepositoryProvider) {
    return new VideoSetAct_MembersInjector(settingsProvider, searchEngineManagerProvider, bookmarkRepositoryProvider);
  }

  @Override
  public void injectMembers(VideoSetAct instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
    instance.searchEngineManager = searchEngineManagerProvider.get();
    // The bookmark repository goes into the field named historyManager.
    instance.historyManager = bookmarkRepositoryProvider.get();
  }
}
