/*
 * Dagger members injector that sets VideoFolAct.mPreferenceManager from a DownloadConfig Provider,
 * asking the provider again on every injection.
 */
package com.telnolia.videoligg.videodxh.videofolr;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.telnolia.videoligg.config.DownloadConfig;

public final class VideoFolAct_MembersInjector implements MembersInjector<VideoFolAct> {
  private final Provider<DownloadConfig> mPreferenceManagerProvider;

  public VideoFolAct_MembersInjector(Provider<DownloadConfig> mPreferenceManagerProvider) {
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<VideoFolAct> create(Provider<DownloadConfig> mPreferenceManagerProvider) {
    return new VideoFolAct_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(VideoFolAct instance) {
    // Rejects a null instance up front; the static injectMPreferenceManager below assigns the same
    // field without this check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPreferenceManager = mPreferenceManagerProvider.get();
  }

  public static void injectMPreferenceManager(
      VideoFolAct instance, Provider<DownloadConfig> mPreferenceManagerProvider) {
    instance.mPreferenceManager = mPreferenceManagerProvider.get();
  }
}
