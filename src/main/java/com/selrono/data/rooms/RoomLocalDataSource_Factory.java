/*
 * Builds RoomLocalDataSource objects on demand. It holds one provider and asks it for a
 * SavantControlFacade on every get() call.
 */
package com.selrono.data.rooms;

import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoomLocalDataSource_Factory implements Factory<RoomLocalDataSource> {
  private final Provider<SavantControlFacade> controlFacadeProvider;

  public RoomLocalDataSource_Factory(Provider<SavantControlFacade> controlFacadeProvider) {
    this.controlFacadeProvider = controlFacadeProvider;
  }

  @Override
  public RoomLocalDataSource get() {
    // The facade is fetched here rather than in the constructor. Whether separate data sources
    // share one facade therefore depends on what the provider returns each time.
    return new RoomLocalDataSource(controlFacadeProvider.get());
  }

  public static RoomLocalDataSource_Factory create(
      Provider<SavantControlFacade> controlFacadeProvider) {
    return new RoomLocalDataSource_Factory(controlFacadeProvider);
  }
}
