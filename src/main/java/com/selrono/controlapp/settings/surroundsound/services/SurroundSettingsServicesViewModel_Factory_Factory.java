/*
 * Supplies SurroundSettingsServicesViewModel.Factory objects for Dagger from a ServiceRepository
 * provider and a SavantControlFacade provider. create stores both once, and get forwards the two
 * Provider objects unresolved to newInstance, which constructs the nested Factory. Neither
 * dependency is looked up while the Factory is built.
 */
package com.selrono.controlapp.settings.surroundsound.services;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SurroundSettingsServicesViewModel_Factory_Factory implements Factory<SurroundSettingsServicesViewModel.Factory> {
  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public SurroundSettingsServicesViewModel_Factory_Factory(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public SurroundSettingsServicesViewModel.Factory get() {
    // The order, service repository then control, matches the nested Factory constructor. Each
    // call returns a fresh Factory around the same two providers.
    return newInstance(serviceRepositoryProvider, controlProvider);
  }

  public static SurroundSettingsServicesViewModel_Factory_Factory create(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new SurroundSettingsServicesViewModel_Factory_Factory(serviceRepositoryProvider, controlProvider);
  }

  public static SurroundSettingsServicesViewModel.Factory newInstance(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new SurroundSettingsServicesViewModel.Factory(serviceRepositoryProvider, controlProvider);
  }
}
