/*
 * Builds a new AppModule on each get() from the Application the provider returns, with no caching
 * between calls.
 */
package com.telnolia.videoligg.module;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ModuleFactory implements Factory<AppModule> {
  private final Provider<Application> applicationProvider;

  public ModuleFactory(Provider<Application> applicationProvider) {
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static Factory<AppModule> create(Provider<Application> applicationProvider) {
    return new ModuleFactory(applicationProvider);
  }

  @Override
  public AppModule get() {
    return new AppModule(applicationProvider.get());
  }
}
