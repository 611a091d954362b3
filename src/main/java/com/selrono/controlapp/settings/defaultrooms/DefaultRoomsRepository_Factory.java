/*
 * Builds DefaultRoomsRepository instances for Dagger from four providers: the Otto event bus, the
 * service repository, the control facade and the app schedulers. Unlike the view-model factories
 * beside it, this one resolves every provider when a repository is built and passes the resulting
 * objects to the repository constructor. The static create method wraps the providers in a new
 * factory, while newInstance takes values that are already resolved.
 */
package com.selrono.controlapp.settings.defaultrooms;

import com.selrono.data.async.AppSchedulers;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ServiceRepository;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultRoomsRepository_Factory implements Factory<DefaultRoomsRepository> {
  private final Provider<Bus> busProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  public DefaultRoomsRepository_Factory(
      Provider<Bus> busProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<AppSchedulers> schedulersProvider) {
    this.busProvider = busProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.controlProvider = controlProvider;
    this.schedulersProvider = schedulersProvider;
  }

  /**
   * Calls each provider's get once per repository built, in the order of the constructor's
   * parameters; whether those calls return shared or new objects depends on how the providers are
   * scoped.
   */
  @Override
  public DefaultRoomsRepository get() {
    return new DefaultRoomsRepository(
        busProvider.get(), serviceRepositoryProvider.get(), controlProvider.get(), schedulersProvider.get());
  }

  public static DefaultRoomsRepository_Factory create(
      Provider<Bus> busProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<AppSchedulers> schedulersProvider) {
    return new DefaultRoomsRepository_Factory(
        busProvider, serviceRepositoryProvider, controlProvider, schedulersProvider);
  }

  public static DefaultRoomsRepository newInstance(
      Bus bus,
      ServiceRepository serviceRepository,
      SavantControlFacade control,
      AppSchedulers schedulers) {
    return new DefaultRoomsRepository(bus, serviceRepository, control, schedulers);
  }
}
