/*
 * Supplies the nested RingSnapshotRepository.Factory. Unlike the other factories here, it passes
 * the provider objects themselves to that nested factory and does not resolve them. The
 * dispatchers, control facade and Android Context are therefore looked up only when the nested
 * factory chooses.
 */
package com.selrono.data.thirdparty.ring;

import android.content.Context;

import com.selrono.data.async.AppDispatchers;
import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RingSnapshotRepository_Factory_Factory implements Factory<RingSnapshotRepository.Factory> {
  private final Provider<AppDispatchers> dispatchersProvider;

  private final Provider<SavantControlFacade> controlFacadeProvider;

  private final Provider<Context> contextProvider;

  public RingSnapshotRepository_Factory_Factory(Provider<AppDispatchers> dispatchersProvider,
      Provider<SavantControlFacade> controlFacadeProvider, Provider<Context> contextProvider) {
    this.dispatchersProvider = dispatchersProvider;
    this.controlFacadeProvider = controlFacadeProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RingSnapshotRepository.Factory get() {
    // The providers are handed over unresolved, so no AppDispatchers, facade or Context is
    // obtained when the nested factory is built.
    return new RingSnapshotRepository.Factory(dispatchersProvider, controlFacadeProvider, contextProvider);
  }

  public static RingSnapshotRepository_Factory_Factory create(
      Provider<AppDispatchers> dispatchersProvider,
      Provider<SavantControlFacade> controlFacadeProvider, Provider<Context> contextProvider) {
    // Stores the three providers as given; nothing is fetched at this point.
    return new RingSnapshotRepository_Factory_Factory(dispatchersProvider, controlFacadeProvider, contextProvider);
  }
}
