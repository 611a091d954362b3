/*
 * Builds EntityLocalDataSource objects, each receiving the SavantControlFacade that the stored
 * provider yields at the time get() is called.
 */
package com.selrono.data.entity;

import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EntityLocalDataSource_Factory implements Factory<EntityLocalDataSource> {
  private final Provider<SavantControlFacade> savantControlFacadeProvider;

  public EntityLocalDataSource_Factory(Provider<SavantControlFacade> savantControlFacadeProvider) {
    this.savantControlFacadeProvider = savantControlFacadeProvider;
  }

  @Override
  public EntityLocalDataSource get() {
    // A fresh data source is constructed per call, and the factory keeps no reference to what it
    // returns.
    return new EntityLocalDataSource(savantControlFacadeProvider.get());
  }

  public static EntityLocalDataSource_Factory create(
      Provider<SavantControlFacade> savantControlFacadeProvider) {
    return new EntityLocalDataSource_Factory(savantControlFacadeProvider);
  }
}
