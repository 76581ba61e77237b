/*
 * Sets the settings field of a VideoFilesAct from a DownloadConfig provider, calling get once per
 * injectMembers call.
 */
package com.telnolia.videoligg.videodxh;

import com.telnolia.videoligg.config.DownloadConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoFilesAct_MembersInjector implements MembersInjector<VideoFilesAct> {
  private final Provider<DownloadConfig> settingsProvider;

  public VideoFilesAct_MembersInjector(Provider<DownloadConfig> settingsProvider) {
    // The assert runs only when assertions are enabled. Otherwise a null provider is stored and
    // fails later at get.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<VideoFilesAct> create(Provider<DownloadConfig> settingsProvider) {
    return new VideoFilesAct_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(VideoFilesAct instance) {
    // A null target throws a NullPointerException before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
  }
}
