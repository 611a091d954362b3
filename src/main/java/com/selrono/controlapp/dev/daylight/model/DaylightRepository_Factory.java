/*
 * Builds DaylightRepository objects for Dagger from five providers: entity repository, schedulers,
 * event bus, control facade and content state model. The constructor or create only stores the
 * providers. Each get call then resolves every provider and passes the results to newInstance,
 * which calls the repository constructor. Unlike the ViewModel factories in this document,
 * dependencies are resolved at get time rather than handed over as providers.
 */
package com.selrono.controlapp.dev.daylight.model;

import com.selrono.data.async.AppSchedulers;
import com.selrono.data.entity.EntityRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.states.ContentStateModel;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DaylightRepository_Factory implements Factory<DaylightRepository> {
  private final Provider<EntityRepository> entityRepositoryProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  private final Provider<Bus> busProvider;

  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<ContentStateModel> contentStateModelProvider;

  public DaylightRepository_Factory(Provider<EntityRepository> entityRepositoryProvider,
      Provider<AppSchedulers> schedulersProvider, Provider<Bus> busProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    this.entityRepositoryProvider = entityRepositoryProvider;
    this.schedulersProvider = schedulersProvider;
    this.busProvider = busProvider;
    this.controlProvider = controlProvider;
    this.contentStateModelProvider = contentStateModelProvider;
  }

  @Override
  public DaylightRepository get() {
    // Java evaluates these arguments left to right, so the providers are called in field order. If
    // one throws, the later ones are not called and no repository is built. Each call resolves all
    // five again.
    return newInstance(entityRepositoryProvider.get(), schedulersProvider.get(), busProvider.get(), controlProvider.get(), contentStateModelProvider.get());
  }

  public static DaylightRepository_Factory create(
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<AppSchedulers> schedulersProvider, Provider<Bus> busProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    // Only the providers are stored; nothing is resolved until get runs.
    return new DaylightRepository_Factory(entityRepositoryProvider, schedulersProvider, busProvider, controlProvider, contentStateModelProvider);
  }

  /**
   * Lets callers that already hold the five resolved dependencies construct a repository directly,
   * bypassing the providers.
   */
  public static DaylightRepository newInstance(EntityRepository entityRepository,
      AppSchedulers schedulers, Bus bus, SavantControlFacade control,
      ContentStateModel contentStateModel) {
    return new DaylightRepository(entityRepository, schedulers, bus, control, contentStateModel);
  }
}
