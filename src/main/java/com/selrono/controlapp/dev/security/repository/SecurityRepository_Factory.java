/*
 * Supplies SecurityRepository instances to Dagger from three providers: the service repository,
 * the entity repository and the control facade. Unlike the view model factories beside it, this
 * one resolves every provider at get time, so the repository receives concrete objects rather than
 * providers. create wraps the providers once, while newInstance builds directly from instances
 * already in hand.
 */
package com.selrono.controlapp.dev.security.repository;

import com.selrono.data.entity.EntityRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityRepository_Factory implements Factory<SecurityRepository> {
  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<EntityRepository> entityRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public SecurityRepository_Factory(Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.entityRepositoryProvider = entityRepositoryProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public SecurityRepository get() {
    // Calls get on each provider in constructor argument order. Whether those calls return shared
    // or fresh objects depends on how the providers were bound, but a new repository is
    // constructed on every call.
    return newInstance(serviceRepositoryProvider.get(), entityRepositoryProvider.get(), controlProvider.get());
  }

  public static SecurityRepository_Factory create(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new SecurityRepository_Factory(serviceRepositoryProvider, entityRepositoryProvider, controlProvider);
  }

  public static SecurityRepository newInstance(ServiceRepository serviceRepository,
      EntityRepository entityRepository, SavantControlFacade control) {
    return new SecurityRepository(serviceRepository, entityRepository, control);
  }
}
