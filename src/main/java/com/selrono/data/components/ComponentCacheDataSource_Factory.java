/*
 * Supplies new ComponentCacheDataSource objects; the factory keeps no state, so create() hands
 * every caller the one shared INSTANCE instead of allocating a factory each time.
 */
package com.selrono.data.components;

import dagger.internal.Factory;

public final class ComponentCacheDataSource_Factory implements Factory<ComponentCacheDataSource> {
  private static final ComponentCacheDataSource_Factory INSTANCE = new ComponentCacheDataSource_Factory();

  @Override
  public ComponentCacheDataSource get() {
    return new ComponentCacheDataSource();
  }

  public static ComponentCacheDataSource_Factory create() {
    return INSTANCE;
  }
}
