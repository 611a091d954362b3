/*
 * Builds DeviceDistributionViewModel.Factory objects for the dependency injection graph from four
 * providers: a control facade and the room, service and active service repositories. The
 * constructor stores the providers and they are handed on unchanged, so the built Factory decides
 * when each dependency is looked up. create is the static way to wrap a set of providers. get then
 * makes a fresh Factory on each call by delegating to newInstance, which callers can also use
 * directly with providers of their own.
 */
package com.selrono.controlapp.distribution;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.rooms.RoomRepository;
import com.selrono.data.service.ActiveServiceRepository;
import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceDistributionViewModel_Factory_Factory implements Factory<DeviceDistributionViewModel.Factory> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<ActiveServiceRepository> activeServiceRepositoryProvider;

  public DeviceDistributionViewModel_Factory_Factory(
      Provider<SavantControlFacade> controlProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider) {
    this.controlProvider = controlProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.activeServiceRepositoryProvider = activeServiceRepositoryProvider;
  }

  @Override
  public DeviceDistributionViewModel.Factory get() {
    // No provider is asked for a value here; all four pass through unchanged, and each call gives
    // a new Factory instead of reusing an earlier one.
    return newInstance(controlProvider, roomRepositoryProvider, serviceRepositoryProvider, activeServiceRepositoryProvider);
  }

  public static DeviceDistributionViewModel_Factory_Factory create(
      Provider<SavantControlFacade> controlProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider) {
    return new DeviceDistributionViewModel_Factory_Factory(controlProvider, roomRepositoryProvider, serviceRepositoryProvider, activeServiceRepositoryProvider);
  }

  public static DeviceDistributionViewModel.Factory newInstance(
      Provider<SavantControlFacade> controlProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider) {
    return new DeviceDistributionViewModel.Factory(controlProvider, roomRepositoryProvider, serviceRepositoryProvider, activeServiceRepositoryProvider);
  }
}
