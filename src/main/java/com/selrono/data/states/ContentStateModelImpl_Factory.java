/*
 * Creates ContentStateModelImpl objects from four dependencies: an event Bus, AppSchedulers, a
 * StateManagerFacade and an ActiveServiceRepository. get() resolves each provider in turn and
 * passes the values to a new model. The repository comes from its provider just as the other
 * dependencies do.
 */
package com.selrono.data.states;

import com.selrono.data.async.AppSchedulers;
import com.selrono.data.facade.StateManagerFacade;
import com.selrono.data.service.ActiveServiceRepository;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContentStateModelImpl_Factory implements Factory<ContentStateModelImpl> {
  private final Provider<Bus> busProvider;

  private final Provider<AppSchedulers> appSchedulersProvider;

  private final Provider<StateManagerFacade> stateManagerFacadeProvider;

  /**
   * The repository is held as a provider, like the other fields, so it is not obtained until get()
   * runs.
   */
  private final Provider<ActiveServiceRepository> activeServiceRepositoryProvider;

  public ContentStateModelImpl_Factory(Provider<Bus> busProvider,
      Provider<AppSchedulers> appSchedulersProvider,
      Provider<StateManagerFacade> stateManagerFacadeProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider) {
    this.busProvider = busProvider;
    this.appSchedulersProvider = appSchedulersProvider;
    this.stateManagerFacadeProvider = stateManagerFacadeProvider;
    this.activeServiceRepositoryProvider = activeServiceRepositoryProvider;
  }

  @Override
  public ContentStateModelImpl get() {
    // Each call fetches all four dependencies in constructor order and returns a new model.
    return new ContentStateModelImpl(busProvider.get(), appSchedulersProvider.get(), stateManagerFacadeProvider.get(), activeServiceRepositoryProvider.get());
  }

  public static ContentStateModelImpl_Factory create(Provider<Bus> busProvider,
      Provider<AppSchedulers> appSchedulersProvider,
      Provider<StateManagerFacade> stateManagerFacadeProvider,
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider) {
    // Static entry point that keeps the providers as given without calling any of them.
    return new ContentStateModelImpl_Factory(busProvider, appSchedulersProvider, stateManagerFacadeProvider, activeServiceRepositoryProvider);
  }
}
