/*
 * Supplies new EntityCacheDataSource objects; having no fields, the factory is shared through the
 * static INSTANCE that create() always returns.
 */
package com.selrono.data.entity;

import dagger.internal.Factory;

public final class EntityCacheDataSource_Factory implements Factory<EntityCacheDataSource> {
  private static final EntityCacheDataSource_Factory INSTANCE = new EntityCacheDataSource_Factory();

  @Override
  public EntityCacheDataSource get() {
    return new EntityCacheDataSource();
  }

  public static EntityCacheDataSource_Factory create() {
    return INSTANCE;
  }
}
