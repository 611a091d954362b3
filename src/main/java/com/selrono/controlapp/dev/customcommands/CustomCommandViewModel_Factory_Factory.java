/*
 * Supplies CustomCommandViewModel.Factory objects to Dagger from a stored ServiceRepository
 * provider. create or the constructor captures the provider, and each get call passes it
 * unresolved to newInstance. newInstance returns a fresh ViewModel factory, so two get calls yield
 * two distinct factories sharing one provider.
 */
package com.selrono.controlapp.dev.customcommands;

import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CustomCommandViewModel_Factory_Factory implements Factory<CustomCommandViewModel.Factory> {
  private final Provider<ServiceRepository> serviceRepositoryProvider;

  public CustomCommandViewModel_Factory_Factory(
      Provider<ServiceRepository> serviceRepositoryProvider) {
    this.serviceRepositoryProvider = serviceRepositoryProvider;
  }

  @Override
  public CustomCommandViewModel.Factory get() {
    // No ServiceRepository is obtained at this point; only the provider reference is handed over.
    return newInstance(serviceRepositoryProvider);
  }

  public static CustomCommandViewModel_Factory_Factory create(
      Provider<ServiceRepository> serviceRepositoryProvider) {
    return new CustomCommandViewModel_Factory_Factory(serviceRepositoryProvider);
  }

  public static CustomCommandViewModel.Factory newInstance(
      Provider<ServiceRepository> serviceRepositoryProvider) {
    return new CustomCommandViewModel.Factory(serviceRepositoryProvider);
  }
}
