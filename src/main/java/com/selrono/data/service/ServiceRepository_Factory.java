/*
 * Builds ServiceRepository objects from a local data source, a cache data source and a
 * SavantControlFacade. The factory keeps three providers and resolves all of them on each get()
 * call to construct a new repository.
 */
package com.selrono.data.service;

import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceRepository_Factory implements Factory<ServiceRepository> {
  private final Provider<ServiceLocalDataSource> localDataSourceProvider;

  private final Provider<ServiceCacheDataSource> cacheDataSourceProvider;

  private final Provider<SavantControlFacade> controlFacadeProvider;

  public ServiceRepository_Factory(Provider<ServiceLocalDataSource> localDataSourceProvider,
      Provider<ServiceCacheDataSource> cacheDataSourceProvider,
      Provider<SavantControlFacade> controlFacadeProvider) {
    this.localDataSourceProvider = localDataSourceProvider;
    this.cacheDataSourceProvider = cacheDataSourceProvider;
    this.controlFacadeProvider = controlFacadeProvider;
  }

  @Override
  public ServiceRepository get() {
    // The cache data source comes from its provider. When that provider is the cache factory,
    // every repository receives a new cache.
    return new ServiceRepository(localDataSourceProvider.get(), cacheDataSourceProvider.get(), controlFacadeProvider.get());
  }

  public static ServiceRepository_Factory create(
      Provider<ServiceLocalDataSource> localDataSourceProvider,
      Provider<ServiceCacheDataSource> cacheDataSourceProvider,
      Provider<SavantControlFacade> controlFacadeProvider) {
    // Wraps the providers without invoking them; dependency construction is deferred until get().
    return new ServiceRepository_Factory(localDataSourceProvider, cacheDataSourceProvider, controlFacadeProvider);
  }
}
