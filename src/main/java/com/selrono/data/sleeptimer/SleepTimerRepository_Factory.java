/*
 * Produces SleepTimerRepository objects from an event Bus, a SavantControlFacade and a
 * StateManagerFacade. The providers are held unresolved, and each get() call pulls one value from
 * each to build a new repository.
 */
package com.selrono.data.sleeptimer;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.facade.StateManagerFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepTimerRepository_Factory implements Factory<SleepTimerRepository> {
  private final Provider<Bus> busProvider;

  private final Provider<SavantControlFacade> controlFacadeProvider;

  private final Provider<StateManagerFacade> stateManagerFacadeProvider;

  public SleepTimerRepository_Factory(Provider<Bus> busProvider,
      Provider<SavantControlFacade> controlFacadeProvider,
      Provider<StateManagerFacade> stateManagerFacadeProvider) {
    this.busProvider = busProvider;
    this.controlFacadeProvider = controlFacadeProvider;
    this.stateManagerFacadeProvider = stateManagerFacadeProvider;
  }

  @Override
  public SleepTimerRepository get() {
    // The order bus, control facade, state manager mirrors the SleepTimerRepository constructor.
    // Changing that constructor's signature requires the same reordering here.
    return new SleepTimerRepository(busProvider.get(), controlFacadeProvider.get(), stateManagerFacadeProvider.get());
  }

  public static SleepTimerRepository_Factory create(Provider<Bus> busProvider,
      Provider<SavantControlFacade> controlFacadeProvider,
      Provider<StateManagerFacade> stateManagerFacadeProvider) {
    // Only stores the providers; nothing is constructed until get() is called.
    return new SleepTimerRepository_Factory(busProvider, controlFacadeProvider, stateManagerFacadeProvider);
  }
}
