/*
 * Supplies SurroundSetupViewModel.Factory objects for Dagger from three providers: the surround
 * settings repository, the active service repository and the service repository. create captures
 * them once, and each get hands all three, still unresolved, to newInstance, which builds the
 * nested Factory. Resolving any of them is left to that Factory, so building it touches none of
 * the dependencies.
 */
package com.selrono.controlapp.settings.surroundsound.setup;

import com.selrono.controlapp.settings.surroundsound.model.SurroundSettingsRepository;
import com.selrono.data.service.ActiveServiceRepository;
import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SurroundSetupViewModel_Factory_Factory implements Factory<SurroundSetupViewModel.Factory> {
  private final Provider<SurroundSettingsRepository> surroundSettingsRepositoryProvider;

  private final Provider<ActiveServiceRepository> activeServiceRepositoryProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  public SurroundSetupViewModel_Factory_Factory(
      Provider<SurroundSettingsRepository> surroundSettingsRepositoryProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider) {
    this.surroundSettingsRepositoryProvider = surroundSettingsRepositoryProvider;
    this.activeServiceRepositoryProvider = activeServiceRepositoryProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
  }

  @Override
  public SurroundSetupViewModel.Factory get() {
    // Each call builds a new Factory, and the three providers are forwarded in the same order the
    // nested Factory constructor declares them.
    return newInstance(surroundSettingsRepositoryProvider, activeServiceRepositoryProvider, serviceRepositoryProvider);
  }

  public static SurroundSetupViewModel_Factory_Factory create(
      Provider<SurroundSettingsRepository> surroundSettingsRepositoryProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider) {
    return new SurroundSetupViewModel_Factory_Factory(surroundSettingsRepositoryProvider, activeServiceRepositoryProvider, serviceRepositoryProvider);
  }

  /**
   * The first parameter is named surroundSettingsRepository but is a Provider, like the other two,
   * and it is passed on without calling get.
   */
  public static SurroundSetupViewModel.Factory newInstance(
      Provider<SurroundSettingsRepository> surroundSettingsRepository,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider) {
    return new SurroundSetupViewModel.Factory(surroundSettingsRepository, activeServiceRepositoryProvider, serviceRepositoryProvider);
  }
}
