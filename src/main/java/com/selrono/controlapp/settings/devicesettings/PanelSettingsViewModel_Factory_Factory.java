/*
 * Dagger factory for PanelSettingsViewModel.Factory. It passes on the ServiceRepository Provider
 * itself rather than a resolved repository, so resolving the repository is left to the created
 * factory. Each get() builds a new Factory, and each create() call builds a new instance of this
 * factory.
 */
package com.selrono.controlapp.settings.devicesettings;

import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PanelSettingsViewModel_Factory_Factory implements Factory<PanelSettingsViewModel.Factory> {
  private final Provider<ServiceRepository> serviceRepositoryProvider;

  public PanelSettingsViewModel_Factory_Factory(Provider<ServiceRepository> serviceRepositoryProvider) {
    this.serviceRepositoryProvider = serviceRepositoryProvider;
  }

  @Override
  public PanelSettingsViewModel.Factory get() {
    return newInstance(serviceRepositoryProvider);
  }

  public static PanelSettingsViewModel_Factory_Factory create(
      Provider<ServiceRepository> serviceRepositoryProvider) {
    return new PanelSettingsViewModel_Factory_Factory(serviceRepositoryProvider);
  }

  public static PanelSettingsViewModel.Factory newInstance(
      Provider<ServiceRepository> serviceRepositoryProvider) {
    return new PanelSettingsViewModel.Factory(serviceRepositoryProvider);
  }
}
