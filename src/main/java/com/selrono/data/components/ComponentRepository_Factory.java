/*
 * Assembles ComponentRepository objects from three dependencies: a local data source, a cache data
 * source and an AppSchedulers value. The providers are captured at construction and read only
 * inside get(). That method calls each provider once and passes the results, in that order, to the
 * ComponentRepository constructor.
 */
package com.selrono.data.components;

import com.selrono.data.async.AppSchedulers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ComponentRepository_Factory implements Factory<ComponentRepository> {
  private final Provider<ComponentLocalDataSource> componentLocalDataSourceProvider;

  private final Provider<ComponentCacheDataSource> componentCacheDataSourceProvider;

  private final Provider<AppSchedulers> appSchedulersProvider;

  public ComponentRepository_Factory(
      Provider<ComponentLocalDataSource> componentLocalDataSourceProvider,
      Provider<ComponentCacheDataSource> componentCacheDataSourceProvider,
      Provider<AppSchedulers> appSchedulersProvider) {
    this.componentLocalDataSourceProvider = componentLocalDataSourceProvider;
    this.componentCacheDataSourceProvider = componentCacheDataSourceProvider;
    this.appSchedulersProvider = appSchedulersProvider;
  }

  @Override
  public ComponentRepository get() {
    // Argument order must match the ComponentRepository constructor: local source, then cache
    // source, then schedulers. A new repository is built on every call.
    return new ComponentRepository(componentLocalDataSourceProvider.get(), componentCacheDataSourceProvider.get(), appSchedulersProvider.get());
  }

  public static ComponentRepository_Factory create(
      Provider<ComponentLocalDataSource> componentLocalDataSourceProvider,
      Provider<ComponentCacheDataSource> componentCacheDataSourceProvider,
      Provider<AppSchedulers> appSchedulersProvider) {
    return new ComponentRepository_Factory(componentLocalDataSourceProvider, componentCacheDataSourceProvider, appSchedulersProvider);
  }
}
