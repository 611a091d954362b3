/*
 * Assembles EntityRepository objects from a local data source and a cache data source. Both
 * providers are stored when the factory is built. Each get() call reads them once, local first, to
 * construct a new repository.
 */
package com.selrono.data.entity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EntityRepository_Factory implements Factory<EntityRepository> {
  private final Provider<EntityLocalDataSource> entityLocalDataSourceProvider;

  private final Provider<EntityCacheDataSource> entityCacheDataSourceProvider;

  public EntityRepository_Factory(
      Provider<EntityLocalDataSource> entityLocalDataSourceProvider,
      Provider<EntityCacheDataSource> entityCacheDataSourceProvider) {
    this.entityLocalDataSourceProvider = entityLocalDataSourceProvider;
    this.entityCacheDataSourceProvider = entityCacheDataSourceProvider;
  }

  @Override
  public EntityRepository get() {
    // Passes the local source first and the cache source second, matching the EntityRepository
    // constructor's parameter order.
    return new EntityRepository(entityLocalDataSourceProvider.get(), entityCacheDataSourceProvider.get());
  }

  public static EntityRepository_Factory create(
      Provider<EntityLocalDataSource> entityLocalDataSourceProvider,
      Provider<EntityCacheDataSource> entityCacheDataSourceProvider) {
    return new EntityRepository_Factory(entityLocalDataSourceProvider, entityCacheDataSourceProvider);
  }
}
