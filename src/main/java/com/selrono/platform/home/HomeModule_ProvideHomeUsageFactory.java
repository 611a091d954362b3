/*
 * Dagger factory that produces a HomeState by calling provideHomeUsage on the HomeModule it holds,
 * and rejects a null result. It caches nothing, so each get asks the module again.
 */
package com.selrono.platform.home;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HomeModule_ProvideHomeUsageFactory implements Factory<HomeState> {
  private final HomeModule module;

  public HomeModule_ProvideHomeUsageFactory(HomeModule module) {
    this.module = module;
  }

  @Override
  public HomeState get() {
    return provideHomeUsage(module);
  }

  public static HomeModule_ProvideHomeUsageFactory create(HomeModule module) {
    return new HomeModule_ProvideHomeUsageFactory(module);
  }

  public static HomeState provideHomeUsage(HomeModule instance) {
    HomeState provided = instance.provideHomeUsage();
    // Preconditions.checkNotNull throws NullPointerException with this message if the module
    // returned null.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
