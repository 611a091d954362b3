/*
 * Supplies TilingCacheDataSource objects with no dependencies. create() always returns one shared
 * factory, and each get() builds a new data source.
 */
package com.selrono.data.tiling;

import dagger.internal.Factory;

public final class TilingCacheDataSource_Factory implements Factory<TilingCacheDataSource> {
  private static final TilingCacheDataSource_Factory INSTANCE = new TilingCacheDataSource_Factory();

  @Override
  public TilingCacheDataSource get() {
    return new TilingCacheDataSource();
  }

  public static TilingCacheDataSource_Factory create() {
    return INSTANCE;
  }
}
