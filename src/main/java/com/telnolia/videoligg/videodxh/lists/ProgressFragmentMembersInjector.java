/*
 * Holds one Provider<DownloadConfig>. injectMembers delegates to injectFields, which throws
 * NullPointerException for a null fragment and otherwise takes a value from the provider on every
 * call, so whether instances are shared depends on the provider.
 */
package com.telnolia.videoligg.videodxh.lists;

import com.telnolia.videoligg.config.DownloadConfig;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets ProgressFragment.settings to a DownloadConfig taken from the provider when the fragment
 * is injected in onCreate.
 */
public final class ProgressFragmentMembersInjector
        implements MembersInjector<ProgressFragment> {
    private final Provider<DownloadConfig>
            provider;

    public ProgressFragmentMembersInjector(Provider<DownloadConfig>
                                                  provider) {
        // assert is checked only when assertions are enabled. Otherwise a null provider fails
        // later, inside injectFields.
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ProgressFragment> create(Provider<DownloadConfig>
                                                                  provider) {
        return new ProgressFragmentMembersInjector(provider);
    }

    @Override
    public void injectMembers(ProgressFragment instance) {
        injectFields(instance);
    }

    public void injectFields(ProgressFragment instance) {
        if (instance == null) {
            throw new NullPointerException(
                    "Cannot inject members into a null reference");
        }
        instance.settings = provider.get();
    }
}
