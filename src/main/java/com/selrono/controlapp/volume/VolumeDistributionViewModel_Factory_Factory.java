/*
 * A Dagger factory that builds VolumeDistributionViewModel.Factory from six providers: the volume,
 * service and active-service repositories, the state and control facades, and a content state
 * model. The providers are passed on unresolved, so the built factory decides when to pull each
 * dependency. get, create and newInstance give the same construction by three routes: through an
 * instance, a static wrapper, or directly.
 */
package com.selrono.controlapp.volume;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.facade.StateManagerFacade;
import com.selrono.data.service.ActiveServiceRepository;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.states.ContentStateModel;
import com.selrono.data.volume.VolumeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implementing Factory lets Dagger call get() whenever a VolumeDistributionViewModel.Factory is
 * requested; nothing here caches the result, so each call builds a new one.
 */
public final class VolumeDistributionViewModel_Factory_Factory implements Factory<VolumeDistributionViewModel.Factory> {
  private final Provider<VolumeRepository> volumeRepositoryProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<ActiveServiceRepository> activeServiceRepositoryProvider;

  private final Provider<StateManagerFacade> statesProvider;

  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<ContentStateModel> contentStateModelProvider;

  /**
   * Only stores the providers; no dependency is created while this object is built.
   */
  public VolumeDistributionViewModel_Factory_Factory(
      Provider<VolumeRepository> volumeRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<StateManagerFacade> statesProvider, Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    this.volumeRepositoryProvider = volumeRepositoryProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.activeServiceRepositoryProvider = activeServiceRepositoryProvider;
    this.statesProvider = statesProvider;
    this.controlProvider = controlProvider;
    this.contentStateModelProvider = contentStateModelProvider;
  }

  @Override
  public VolumeDistributionViewModel.Factory get() {
    // Hands over the Provider objects rather than their values, so every factory built here shares
    // the same six providers and can resolve them later.
    return new VolumeDistributionViewModel.Factory(volumeRepositoryProvider, serviceRepositoryProvider, activeServiceRepositoryProvider, statesProvider, controlProvider, contentStateModelProvider);
  }

  /**
   * Static counterpart of the constructor; it takes the providers in the same order and wraps them
   * without resolving any.
   */
  public static VolumeDistributionViewModel_Factory_Factory create(
      Provider<VolumeRepository> volumeRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<StateManagerFacade> statesProvider, Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    return new VolumeDistributionViewModel_Factory_Factory(volumeRepositoryProvider, serviceRepositoryProvider, activeServiceRepositoryProvider, statesProvider, controlProvider, contentStateModelProvider);
  }

  /**
   * Builds the view-model factory straight from the given providers without creating this wrapper,
   * doing the same work as get() with its stored fields.
   */
  public static VolumeDistributionViewModel.Factory newInstance(Provider<VolumeRepository> volumeRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<StateManagerFacade> statesProvider, Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    return new VolumeDistributionViewModel.Factory(volumeRepositoryProvider, serviceRepositoryProvider, activeServiceRepositoryProvider, statesProvider, controlProvider, contentStateModelProvider);
  }
}
