/*
 * Assembles LocalClientRepository objects from four dependencies: a cloud data source, a cache
 * data source, AppSchedulers and an otto Bus. The factory only stores providers. get() reads each
 * provider once and passes the results to a new repository, so two get() calls never return the
 * same repository object.
 */
package com.selrono.data.localclient;

import com.selrono.data.async.AppSchedulers;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalClientRepository_Factory implements Factory<LocalClientRepository> {
  private final Provider<LocalClientCloudDataSource> localClientCloudDataSourceProvider;

  private final Provider<LocalClientCacheDataSource> localClientCacheDataSourceProvider;

  private final Provider<AppSchedulers> appSchedulersProvider;

  private final Provider<Bus> busProvider;

  public LocalClientRepository_Factory(
      Provider<LocalClientCloudDataSource> localClientCloudDataSourceProvider,
      Provider<LocalClientCacheDataSource> localClientCacheDataSourceProvider,
      Provider<AppSchedulers> appSchedulersProvider, Provider<Bus> busProvider) {
    this.localClientCloudDataSourceProvider = localClientCloudDataSourceProvider;
    this.localClientCacheDataSourceProvider = localClientCacheDataSourceProvider;
    this.appSchedulersProvider = appSchedulersProvider;
    this.busProvider = busProvider;
  }

  @Override
  public LocalClientRepository get() {
    // The order is cloud source, cache source, schedulers, then bus, matching the
    // LocalClientRepository constructor's parameters.
    return new LocalClientRepository(localClientCloudDataSourceProvider.get(), localClientCacheDataSourceProvider.get(), appSchedulersProvider.get(), busProvider.get());
  }

  /**
   * Static entry point equivalent to the public constructor; each call returns a distinct factory
   * holding the four given providers.
   */
  public static LocalClientRepository_Factory create(
      Provider<LocalClientCloudDataSource> localClientCloudDataSourceProvider,
      Provider<LocalClientCacheDataSource> localClientCacheDataSourceProvider,
      Provider<AppSchedulers> appSchedulersProvider, Provider<Bus> busProvider) {
    return new LocalClientRepository_Factory(localClientCloudDataSourceProvider, localClientCacheDataSourceProvider, appSchedulersProvider, busProvider);
  }
}
