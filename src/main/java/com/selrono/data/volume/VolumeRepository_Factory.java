/*
 * Supplies VolumeRepository instances for Dagger from six providers: the control and state manager
 * facades, the active and full service repositories, the content state model and the app
 * schedulers. The providers sit in final fields set once by the constructor or by create. Every
 * get call resolves all six in constructor order before building a fresh repository.
 */
package com.selrono.data.volume;

import com.selrono.data.async.AppSchedulers;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.facade.StateManagerFacade;
import com.selrono.data.service.ActiveServiceRepository;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VolumeRepository_Factory implements Factory<VolumeRepository> {
  private final Provider<SavantControlFacade> savantControlFacadeProvider;

  private final Provider<StateManagerFacade> stateManagerFacadeProvider;

  private final Provider<ActiveServiceRepository> activeServiceRepositoryProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<ContentStateModel> contentStateModelProvider;

  private final Provider<AppSchedulers> appSchedulersProvider;

  /**
   * Parameter order here, in create and in the get call must match VolumeRepository's constructor;
   * all six types differ, so a swapped pair of arguments would not compile.
   */
  public VolumeRepository_Factory(
      Provider<SavantControlFacade> savantControlFacadeProvider,
      Provider<StateManagerFacade> stateManagerFacadeProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<AppSchedulers> appSchedulersProvider) {
    this.savantControlFacadeProvider = savantControlFacadeProvider;
    this.stateManagerFacadeProvider = stateManagerFacadeProvider;
    this.activeServiceRepositoryProvider = activeServiceRepositoryProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.contentStateModelProvider = contentStateModelProvider;
    this.appSchedulersProvider = appSchedulersProvider;
  }

  @Override
  public VolumeRepository get() {
    // Provider values are fetched now, not at construction, so a provider that returns new objects
    // gives each repository its own dependencies.
    return new VolumeRepository(savantControlFacadeProvider.get(), stateManagerFacadeProvider.get(), activeServiceRepositoryProvider.get(), serviceRepositoryProvider.get(), contentStateModelProvider.get(), appSchedulersProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same providers in the same order.
   */
  public static VolumeRepository_Factory create(
      Provider<SavantControlFacade> savantControlFacadeProvider,
      Provider<StateManagerFacade> stateManagerFacadeProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<AppSchedulers> appSchedulersProvider) {
    return new VolumeRepository_Factory(savantControlFacadeProvider, stateManagerFacadeProvider, activeServiceRepositoryProvider, serviceRepositoryProvider, contentStateModelProvider, appSchedulersProvider);
  }
}
