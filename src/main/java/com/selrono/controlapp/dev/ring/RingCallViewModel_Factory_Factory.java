/*
 * Produces RingCallViewModel.Factory objects from six providers, among them one for
 * RingClient.Factory and one for the Android Context. create stores the providers, and get passes
 * them through newInstance without resolving any of them. Even the client factory is therefore
 * obtained only when the built factory calls get on its provider.
 */
package com.selrono.controlapp.dev.ring;

import android.content.Context;

import com.selrono.data.entity.EntityRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * All six fields are final and set once in the constructor. The class keeps no other state, so
 * repeated get calls differ only in the object they return.
 */
public final class RingCallViewModel_Factory_Factory implements Factory<RingCallViewModel.Factory> {
  private final Provider<RingClient.Factory> clientFactoryProvider;

  private final Provider<EntityRepository> entityRepositoryProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<ContentStateModel> contentStateModelProvider;

  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<Context> contextProvider;

  /**
   * The parameter order here must match create, newInstance and the RingCallViewModel.Factory
   * constructor. The six parameter types are all different, so passing arguments in the wrong
   * order fails to compile rather than silently swapping values.
   */
  public RingCallViewModel_Factory_Factory(Provider<RingClient.Factory> clientFactoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider, Provider<Context> contextProvider) {
    this.clientFactoryProvider = clientFactoryProvider;
    this.entityRepositoryProvider = entityRepositoryProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.contentStateModelProvider = contentStateModelProvider;
    this.controlProvider = controlProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RingCallViewModel.Factory get() {
    // Builds a fresh factory each time. Two calls give separate factories backed by the same six
    // providers.
    return newInstance(clientFactoryProvider, entityRepositoryProvider, serviceRepositoryProvider, contentStateModelProvider, controlProvider, contextProvider);
  }

  public static RingCallViewModel_Factory_Factory create(
      Provider<RingClient.Factory> clientFactoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider, Provider<Context> contextProvider) {
    return new RingCallViewModel_Factory_Factory(clientFactoryProvider, entityRepositoryProvider, serviceRepositoryProvider, contentStateModelProvider, controlProvider, contextProvider);
  }

  /**
   * Static entry point that needs no wrapper instance. It forwards the six providers unchanged to
   * the target constructor.
   */
  public static RingCallViewModel.Factory newInstance(
      Provider<RingClient.Factory> clientFactoryProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider, Provider<Context> contextProvider) {
    return new RingCallViewModel.Factory(clientFactoryProvider, entityRepositoryProvider, serviceRepositoryProvider, contentStateModelProvider, controlProvider, contextProvider);
  }
}
