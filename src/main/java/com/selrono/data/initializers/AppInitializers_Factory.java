/*
 * Builds AppInitializers objects from a set of AppInitializer values supplied by the stored
 * provider. The set is fetched on each get() call and handed whole to the new AppInitializers.
 */
package com.selrono.data.initializers;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class AppInitializers_Factory implements Factory<AppInitializers> {
  private final Provider<Set<AppInitializer>> initializersProvider;

  public AppInitializers_Factory(Provider<Set<AppInitializer>> initializersProvider) {
    this.initializersProvider = initializersProvider;
  }

  @Override
  public AppInitializers get() {
    return new AppInitializers(initializersProvider.get());
  }

  public static AppInitializers_Factory create(Provider<Set<AppInitializer>> initializersProvider) {
    return new AppInitializers_Factory(initializersProvider);
  }
}
