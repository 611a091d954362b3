/*
 * Supplies ServiceCacheDataSource objects that need no inputs. create() always returns the single
 * static factory, and each get() makes a new data source.
 */
package com.selrono.data.service;

import dagger.internal.Factory;

public final class ServiceCacheDataSource_Factory implements Factory<ServiceCacheDataSource> {
  private static final ServiceCacheDataSource_Factory INSTANCE =
      new ServiceCacheDataSource_Factory();

  @Override
  public ServiceCacheDataSource get() {
    return new ServiceCacheDataSource();
  }

  public static ServiceCacheDataSource_Factory create() {
    return INSTANCE;
  }
}
