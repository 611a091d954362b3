/*
 * Exposes AppModule's provideAppDispatchers binding to Dagger as a Factory, calling the module
 * method on every get without caching the result.
 */
package com.selrono.controlapp.di;

import com.selrono.data.async.AppDispatchers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppDispatchersFactory implements Factory<AppDispatchers> {
  private final AppModule module;

  public AppModule_ProvideAppDispatchersFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppDispatchers get() {
    return provideAppDispatchers(module);
  }

  public static AppModule_ProvideAppDispatchersFactory create(AppModule module) {
    return new AppModule_ProvideAppDispatchersFactory(module);
  }

  public static AppDispatchers provideAppDispatchers(AppModule instance) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // consumers never receive a null AppDispatchers.
    return Preconditions.checkNotNull(instance.provideAppDispatchers(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
