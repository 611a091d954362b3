/*
 * Supplies LightingScopeSelectorViewModel.Factory objects to Dagger using three stored providers:
 * ServiceRepository, SavantControlFacade and LightingRepository. The constructor or create stores
 * them. Each get call forwards all three, unresolved, to newInstance, which builds a new ViewModel
 * factory. None of the dependencies is fetched here; the ViewModel factory decides when to call
 * each provider.
 */
package com.selrono.controlapp.dev.daylight.scope;

import com.selrono.controlapp.dev.lighting.LightingRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LightingScopeSelectorViewModel_Factory_Factory implements Factory<LightingScopeSelectorViewModel.Factory> {
  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<LightingRepository> lightingProvider;

  public LightingScopeSelectorViewModel_Factory_Factory(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<LightingRepository> lightingProvider) {
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.controlProvider = controlProvider;
    this.lightingProvider = lightingProvider;
  }

  @Override
  public LightingScopeSelectorViewModel.Factory get() {
    // The providers go in service, control, lighting order, matching the parameter order of
    // newInstance and of the ViewModel factory constructor.
    return newInstance(serviceRepositoryProvider, controlProvider, lightingProvider);
  }

  public static LightingScopeSelectorViewModel_Factory_Factory create(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<LightingRepository> lightingProvider) {
    // Argument order here must stay aligned with the constructor's parameters. The types differ,
    // so a swap would fail to compile rather than silently mix dependencies.
    return new LightingScopeSelectorViewModel_Factory_Factory(serviceRepositoryProvider, controlProvider, lightingProvider);
  }

  public static LightingScopeSelectorViewModel.Factory newInstance(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<LightingRepository> lightingProvider) {
    return new LightingScopeSelectorViewModel.Factory(serviceRepositoryProvider, controlProvider, lightingProvider);
  }
}
