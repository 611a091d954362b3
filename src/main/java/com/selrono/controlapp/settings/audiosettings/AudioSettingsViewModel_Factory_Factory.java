/*
 * Supplies AudioSettingsViewModel.Factory instances for Dagger, passing along the providers for
 * ServiceRepository and SavantControlFacade rather than resolved values, so no dependency is
 * looked up when the factory itself is made.
 */
package com.selrono.controlapp.settings.audiosettings;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioSettingsViewModel_Factory_Factory implements Factory<AudioSettingsViewModel.Factory> {
  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public AudioSettingsViewModel_Factory_Factory(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.controlProvider = controlProvider;
  }

  /**
   * Each call builds a new Factory, and both providers are handed over unresolved, in the same
   * order as the Factory constructor expects them.
   */
  @Override
  public AudioSettingsViewModel.Factory get() {
    return new AudioSettingsViewModel.Factory(serviceRepositoryProvider, controlProvider);
  }

  public static AudioSettingsViewModel_Factory_Factory create(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new AudioSettingsViewModel_Factory_Factory(serviceRepositoryProvider, controlProvider);
  }

  /**
   * Builds the same Factory directly from caller-supplied providers without needing an instance of
   * this class.
   */
  public static AudioSettingsViewModel.Factory newInstance(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new AudioSettingsViewModel.Factory(serviceRepositoryProvider, controlProvider);
  }
}
