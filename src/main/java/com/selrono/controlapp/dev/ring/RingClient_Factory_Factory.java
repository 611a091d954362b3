/*
 * Creates RingClient.Factory objects from providers of app dispatchers, the control facade and the
 * Android Context. get hands these providers on unresolved through newInstance, so the dispatcher,
 * facade and Context are not fetched while the factory is being built.
 */
package com.selrono.controlapp.dev.ring;

import android.content.Context;

import com.selrono.data.async.AppDispatchers;
import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RingClient_Factory_Factory implements Factory<RingClient.Factory> {
  private final Provider<AppDispatchers> dispatchersProvider;

  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<Context> contextProvider;

  public RingClient_Factory_Factory(Provider<AppDispatchers> dispatchersProvider,
      Provider<SavantControlFacade> controlProvider, Provider<Context> contextProvider) {
    this.dispatchersProvider = dispatchersProvider;
    this.controlProvider = controlProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RingClient.Factory get() {
    // Nothing is cached here, so each call returns a new RingClient.Factory that shares the three
    // stored providers.
    return newInstance(dispatchersProvider, controlProvider, contextProvider);
  }

  /**
   * Only stores the three providers for later get calls. No dependency is resolved at this point.
   */
  public static RingClient_Factory_Factory create(Provider<AppDispatchers> dispatchersProvider,
      Provider<SavantControlFacade> controlProvider, Provider<Context> contextProvider) {
    return new RingClient_Factory_Factory(dispatchersProvider, controlProvider, contextProvider);
  }

  public static RingClient.Factory newInstance(Provider<AppDispatchers> dispatchersProvider,
      Provider<SavantControlFacade> controlProvider, Provider<Context> contextProvider) {
    return new RingClient.Factory(dispatchersProvider, controlProvider, contextProvider);
  }
}
