/*
 * Produces LightingRepository instances for dependency injection. The four providers are stored at
 * construction, and each get() pulls one value from every provider and passes them to newInstance,
 * which calls the repository constructor. No instance is kept, so whether one repository is shared
 * depends on how the caller scopes this factory.
 */
package com.selrono.controlapp.dev.lighting;

import com.selrono.data.entity.EntityRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.facade.StateManagerFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LightingRepository_Factory implements Factory<LightingRepository> {
  private final Provider<Bus> busProvider;

  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<StateManagerFacade> statesProvider;

  private final Provider<EntityRepository> entityRepositoryProvider;

  public LightingRepository_Factory(Provider<Bus> busProvider,
      Provider<SavantControlFacade> controlProvider, Provider<StateManagerFacade> statesProvider,
      Provider<EntityRepository> entityRepositoryProvider) {
    this.busProvider = busProvider;
    this.controlProvider = controlProvider;
    this.statesProvider = statesProvider;
    this.entityRepositoryProvider = entityRepositoryProvider;
  }

  @Override
  public LightingRepository get() {
    // Java evaluates the arguments left to right, so the bus is resolved first and the entity
    // repository last, and a provider that throws stops the later ones from being resolved.
    return newInstance(busProvider.get(), controlProvider.get(), statesProvider.get(), entityRepositoryProvider.get());
  }

  public static LightingRepository_Factory create(Provider<Bus> busProvider,
      Provider<SavantControlFacade> controlProvider, Provider<StateManagerFacade> statesProvider,
      Provider<EntityRepository> entityRepositoryProvider) {
    return new LightingRepository_Factory(busProvider, controlProvider, statesProvider, entityRepositoryProvider);
  }

  public static LightingRepository newInstance(Bus bus, SavantControlFacade control,
      StateManagerFacade states, EntityRepository entityRepository) {
    return new LightingRepository(bus, control, states, entityRepository);
  }
}
