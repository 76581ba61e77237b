/*
 * A Dagger members injector that fills VideoListSheet.settings from a Provider of DownloadConfig
 * each time injectMembers runs; create and createInjector build identical injectors.
 */
package com.telnolia.videoligg.videodxh;

import com.telnolia.videoligg.config.DownloadConfig;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VideoListSheet_MembersInjector implements MembersInjector<VideoListSheet> {
    private final Provider<DownloadConfig> settingsProvider;

    public VideoListSheet_MembersInjector(Provider<DownloadConfig> settingsProvider) {
        // This check runs only when JVM assertions are enabled.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<VideoListSheet> create(Provider<DownloadConfig> settingsProvider) {
        return new VideoListSheet_MembersInjector(settingsProvider);
    }

    public static MembersInjector<VideoListSheet> createInjector(
            Provider<DownloadConfig> settingsProvider) {
        return new VideoListSheet_MembersInjector(settingsProvider);
    }

    @Override
    public void injectMembers(VideoListSheet instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked on every injection, so whether instances are shared depends on the
        // provider's binding.
        instance.settings = settingsProvider.get();
    }
}
