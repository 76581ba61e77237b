/*
 * Fills the three injected fields of BrowserDownloadListener from providers, calling get() once
 * per field on each injection. create is a static factory that is the same as calling the
 * constructor. A null provider is caught only by assert, so it goes through when assertions are
 * disabled.
 */
package com.telnolia.videoligg.download;

import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.data.local.DataRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BrowserDownloadListener_MembersInjector implements MembersInjector<BrowserDownloadListener> {
  private final Provider<DownloadConfig> configProvider;

  private final Provider<InjectableBase> baseProvider;

  private final Provider<DataRepository> componentProvider;

  public BrowserDownloadListener_MembersInjector(
      Provider<DownloadConfig> configProvider,
      Provider<InjectableBase> baseProvider,
      Provider<DataRepository> componentProvider) {
    assert configProvider != null;
    this.configProvider = configProvider;
    assert baseProvider != null;
    this.baseProvider = baseProvider;
    assert componentProvider != null;
    this.componentProvider = componentProvider;
  }

  public static MembersInjector<BrowserDownloadListener> create(
      Provider<DownloadConfig> configProvider,
      Provider<InjectableBase> baseProvider,
      Provider<DataRepository> componentProvider) {
    return new BrowserDownloadListener_MembersInjector(
        configProvider, baseProvider, componentProvider);
  }

  @Override
  public void injectMembers(BrowserDownloadListener instance) {
    // A null target fails here, before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether repeated injections share one object depends on each provider's scope.
    instance.downloadConfig = configProvider.get();
    instance.baseHelper = baseProvider.get();
    instance.component = componentProvider.get();
  }
}
