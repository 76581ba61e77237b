/*
 * Sets the single injected field of a VideoCheckSheet, its DownloadConfig named settings, from a
 * provider stored at construction and asked once per injectMembers call.
 */
package com.telnolia.videoligg.videodxh;

import com.telnolia.videoligg.config.DownloadConfig;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class VideoCheckSheet_MembersInjector implements MembersInjector<VideoCheckSheet> {
    private final Provider<DownloadConfig> settingsProvider;

    public VideoCheckSheet_MembersInjector(Provider<DownloadConfig> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<VideoCheckSheet> create(Provider<DownloadConfig> settingsProvider) {
        return new VideoCheckSheet_MembersInjector(settingsProvider);
    }

    @Override
    public void injectMembers(VideoCheckSheet instance) {
        // A null instance is rejected before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settings = settingsProvider.get();
    }
}
