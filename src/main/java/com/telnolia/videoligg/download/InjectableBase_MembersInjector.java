/*
 * Sets the component field of InjectableBase from a DataRepository provider. The provider is
 * checked only by assert and is stored for reuse, so each injectMembers call reads it again.
 */
package com.telnolia.videoligg.download;

import com.telnolia.videoligg.data.local.DataRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class InjectableBase_MembersInjector implements MembersInjector<InjectableBase> {
  private final Provider<DataRepository> componentProvider;

  public InjectableBase_MembersInjector(Provider<DataRepository> componentProvider) {
    assert componentProvider != null;
    this.componentProvider = componentProvider;
  }

  public static MembersInjector<InjectableBase> create(Provider<DataRepository> componentProvider) {
    return new InjectableBase_MembersInjector(componentProvider);
  }

  @Override
  public void injectMembers(InjectableBase instance) {
    // A null target throws before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.component = componentProvider.get();
  }
}
