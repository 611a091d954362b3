/*
 * Builds CacheDataModel objects for dependency injection. The constructor, or create(), stores two
 * providers, and each get() call pulls a Bus and a set of CacheDataSource values from them to
 * construct a new CacheDataModel.
 */
package com.selrono.data.cache;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class CacheDataModel_Factory implements Factory<CacheDataModel> {
  private final Provider<Bus> busProvider;

  private final Provider<Set<CacheDataSource>> cacheDataSourcesProvider;

  public CacheDataModel_Factory(Provider<Bus> busProvider,
      Provider<Set<CacheDataSource>> cacheDataSourcesProvider) {
    this.busProvider = busProvider;
    this.cacheDataSourcesProvider = cacheDataSourcesProvider;
  }

  @Override
  public CacheDataModel get() {
    // The providers are read only here, so nothing is resolved until get() runs, and each call
    // yields a separate model.
    return new CacheDataModel(busProvider.get(), cacheDataSourcesProvider.get());
  }

  public static CacheDataModel_Factory create(Provider<Bus> busProvider,
      Provider<Set<CacheDataSource>> cacheDataSourcesProvider) {
    return new CacheDataModel_Factory(busProvider, cacheDataSourcesProvider);
  }
}
