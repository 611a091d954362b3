/*
 * Assembles a RoomRepository from five dependencies: an event Bus, the room local and cache data
 * sources, a context facade and a home connection model. The factory only stores providers. Each
 * get() call asks every provider for a value and passes the values to a new repository in
 * constructor order.
 */
package com.selrono.data.rooms;

import com.selrono.data.connection.HomeConnectionModel;
import com.selrono.data.facade.SavantContextFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoomRepository_Factory implements Factory<RoomRepository> {
  private final Provider<Bus> busProvider;

  private final Provider<RoomLocalDataSource> localDataSourceProvider;

  private final Provider<RoomCacheDataSource> cacheDataSourceProvider;

  private final Provider<SavantContextFacade> contextFacadeProvider;

  private final Provider<HomeConnectionModel> homeConnectionModelProvider;

  public RoomRepository_Factory(Provider<Bus> busProvider,
      Provider<RoomLocalDataSource> localDataSourceProvider,
      Provider<RoomCacheDataSource> cacheDataSourceProvider,
      Provider<SavantContextFacade> contextFacadeProvider,
      Provider<HomeConnectionModel> homeConnectionModelProvider) {
    this.busProvider = busProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.cacheDataSourceProvider = cacheDataSourceProvider;
    this.contextFacadeProvider = contextFacadeProvider;
    this.homeConnectionModelProvider = homeConnectionModelProvider;
  }

  @Override
  public RoomRepository get() {
    // The providers are called left to right at the moment of each get(), and each call builds a
    // new repository. Whether two repositories share a data source or bus depends on what the
    // providers hand back. The argument order must match the RoomRepository constructor.
    return new RoomRepository(busProvider.get(), localDataSourceProvider.get(), cacheDataSourceProvider.get(), contextFacadeProvider.get(), homeConnectionModelProvider.get());
  }

  public static RoomRepository_Factory create(Provider<Bus> busProvider,
      Provider<RoomLocalDataSource> localDataSourceProvider,
      Provider<RoomCacheDataSource> cacheDataSourceProvider,
      Provider<SavantContextFacade> contextFacadeProvider,
      Provider<HomeConnectionModel> homeConnectionModelProvider) {
    // Only wraps the given providers without calling them, so creating the factory constructs none
    // of the repository's dependencies.
    return new RoomRepository_Factory(busProvider, localDataSourceProvider, cacheDataSourceProvider, contextFacadeProvider, homeConnectionModelProvider);
  }
}
