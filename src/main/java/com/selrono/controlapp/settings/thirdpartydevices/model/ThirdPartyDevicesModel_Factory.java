/*
 * Builds ThirdPartyDevicesModel objects for dependency injection from four providers: the control
 * facade, the entity repository, the state manager facade and the event bus. The create method
 * wraps the providers in a factory, and each get call resolves all four and hands them to
 * newInstance, which calls the model constructor.
 */
package com.selrono.controlapp.settings.thirdpartydevices.model;

import com.selrono.data.entity.EntityRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.facade.StateManagerFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ThirdPartyDevicesModel_Factory implements Factory<ThirdPartyDevicesModel> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<EntityRepository> entityRepositoryProvider;

  private final Provider<StateManagerFacade> statesProvider;

  private final Provider<Bus> busProvider;

  public ThirdPartyDevicesModel_Factory(Provider<SavantControlFacade> controlProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<StateManagerFacade> statesProvider, Provider<Bus> busProvider) {
    this.controlProvider = controlProvider;
    this.entityRepositoryProvider = entityRepositoryProvider;
    this.statesProvider = statesProvider;
    this.busProvider = busProvider;
  }

  @Override
  public ThirdPartyDevicesModel get() {
    // Resolves the providers in the constructor's parameter order and makes a new model on every
    // call.
    return newInstance(controlProvider.get(), entityRepositoryProvider.get(), statesProvider.get(), busProvider.get());
  }

  public static ThirdPartyDevicesModel_Factory create(
      Provider<SavantControlFacade> controlProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<StateManagerFacade> statesProvider, Provider<Bus> busProvider) {
    return new ThirdPartyDevicesModel_Factory(controlProvider, entityRepositoryProvider, statesProvider, busProvider);
  }

  /**
   * Static so callers that already hold the four dependencies can build a model without a factory.
   */
  public static ThirdPartyDevicesModel newInstance(SavantControlFacade control,
      EntityRepository entityRepository, StateManagerFacade states, Bus bus) {
    return new ThirdPartyDevicesModel(control, entityRepository, states, bus);
  }
}
