package com.telnolia.videoligg.videodxh;

import com.telnolia.videoligg.config.DownloadConfig;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VideoListSheet_MembersInjector implements MembersInjector<VideoListSheet> {
    private final Provider<DownloadConfig> settingsProvider;

    public VideoListSheet_MembersInjector(Provider<DownloadConfig> settingsProvider) {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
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
        // Each injection asks the provider again, so the provider's scope decides whether
        // instances share one settings object.
        instance.settings = settingsProvider.get();
    }
}
