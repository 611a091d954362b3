/*
 * Produces ActiveServiceRepository objects from an event Bus, AppSchedulers and a
 * StateManagerFacade. The three providers are kept unresolved until get() is called, and each call
 * yields a new repository.
 */
package com.selrono.data.service;

import com.selrono.data.async.AppSchedulers;
import com.selrono.data.facade.StateManagerFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActiveServiceRepository_Factory implements Factory<ActiveServiceRepository> {
  private final Provider<Bus> busProvider;

  private final Provider<AppSchedulers> appSchedulersProvider;

  private final Provider<StateManagerFacade> stateManagerFacadeProvider;

  public ActiveServiceRepository_Factory(Provider<Bus> busProvider,
      Provider<AppSchedulers> appSchedulersProvider,
      Provider<StateManagerFacade> stateManagerFacadeProvider) {
    this.busProvider = busProvider;
    this.appSchedulersProvider = appSchedulersProvider;
    this.stateManagerFacadeProvider = stateManagerFacadeProvider;
  }

  @Override
  public ActiveServiceRepository get() {
    // Each dependency is requested at call time in the order bus, schedulers, state manager, which
    // must match the repository constructor's parameter order.
    return new ActiveServiceRepository(busProvider.get(), appSchedulersProvider.get(), stateManagerFacadeProvider.get());
  }

  public static ActiveServiceRepository_Factory create(Provider<Bus> busProvider,
      Provider<AppSchedulers> appSchedulersProvider,
      Provider<StateManagerFacade> stateManagerFacadeProvider) {
    // Static construction path that stores the providers as given; no dependency is fetched until
    // get().
    return new ActiveServiceRepository_Factory(busProvider, appSchedulersProvider, stateManagerFacadeProvider);
  }
}
