package com.telnolia.videoligg.download;

import com.telnolia.videoligg.data.local.DataRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class InjectableBase_MembersInjector implements MembersInjector<InjectableBase> {
  /**
   * Always true, so the null check in the constructor never throws; a null provider fails later
   * with a NullPointerException in injectMembers.
   */
  private static final boolean assertionsDisabled = true;

  private final Provider<DataRepository> componentProvider;

  public InjectableBase_MembersInjector(Provider<DataRepository> componentProvider) {
    if (!assertionsDisabled && componentProvider == null) throw new AssertionError();
    this.componentProvider = componentProvider;
  }

  public static MembersInjector<InjectableBase> create(Provider<DataRepository> componentProvider) {
    return new InjectableBase_MembersInjector(componentProvider);
  }

  @Override
  public void injectMembers(InjectableBase instance) {
    // A null instance is rejected before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.component = componentProvider.get();
  }
}
