/*
 * Supplies RoomCacheDataSource objects with no dependencies: create() always returns the one
 * shared factory, and each get() call builds a new data source.
 */
package com.selrono.data.rooms;

import dagger.internal.Factory;

public final class RoomCacheDataSource_Factory implements Factory<RoomCacheDataSource> {
  private static final RoomCacheDataSource_Factory INSTANCE = new RoomCacheDataSource_Factory();

  @Override
  public RoomCacheDataSource get() {
    return new RoomCacheDataSource();
  }

  public static RoomCacheDataSource_Factory create() {
    return INSTANCE;
  }
}
