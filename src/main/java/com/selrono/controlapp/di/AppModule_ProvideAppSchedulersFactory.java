/*
 * Wraps AppModule.provideAppSchedulers as a Dagger Factory. Each get calls the module again, so
 * any sharing of the returned AppSchedulers is up to the module method.
 */
package com.selrono.controlapp.di;

import com.selrono.data.async.AppSchedulers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppSchedulersFactory implements Factory<AppSchedulers> {
  private final AppModule module;

  public AppModule_ProvideAppSchedulersFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppSchedulers get() {
    return provideAppSchedulers(module);
  }

  public static AppModule_ProvideAppSchedulersFactory create(AppModule module) {
    return new AppModule_ProvideAppSchedulersFactory(module);
  }

  public static AppSchedulers provideAppSchedulers(AppModule instance) {
    // A null result from the module is turned into a NullPointerException here rather than
    // reaching injection sites.
    return Preconditions.checkNotNull(instance.provideAppSchedulers(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
