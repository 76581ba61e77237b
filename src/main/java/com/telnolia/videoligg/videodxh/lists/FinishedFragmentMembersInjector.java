/*
 * create and the constructor both wrap a single Provider<DownloadConfig>. injectMembers just
 * delegates to injectFields, which throws NullPointerException for a null fragment and otherwise
 * asks the provider again on every call. Whether fragments share one DownloadConfig therefore
 * depends on how the provider is scoped.
 */
package com.telnolia.videoligg.videodxh.lists;

import com.telnolia.videoligg.config.DownloadConfig;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets FinishedFragment.settings to a DownloadConfig taken from the provider; the fragment
 * calls this through the app component in onCreate.
 */
public final class FinishedFragmentMembersInjector
        implements MembersInjector<FinishedFragment> {
    private final Provider<DownloadConfig>
            provider;

    public FinishedFragmentMembersInjector(Provider<DownloadConfig>
                                                  provider) {
        // assert runs only when assertions are enabled. Without them, a null provider shows up
        // only as a NullPointerException at the first injection.
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<FinishedFragment> create(Provider<DownloadConfig>
                                                                  provider) {
        return new FinishedFragmentMembersInjector(provider);
    }

    @Override
    public void injectMembers(FinishedFragment instance) {
        injectFields(instance);
    }

    public void injectFields(FinishedFragment instance) {
        if (instance == null) {
            throw new NullPointerException(
                    "Cannot inject members into a null reference");
        }
        instance.settings = provider.get();
    }
}
