/*
 * Constructs ConnectionMonitor objects from a HomeConnectionModel and a SavantControlFacade. get()
 * reads both providers on every call and builds a new monitor; the model is read first because
 * Java evaluates arguments left to right. newInstance does the same from values already in hand.
 */
package com.selrono.controlapp.framework.connection;

import com.selrono.data.connection.HomeConnectionModel;
import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectionMonitor_Factory implements Factory<ConnectionMonitor> {
  private final Provider<HomeConnectionModel> homeConnectionModelProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public ConnectionMonitor_Factory(Provider<HomeConnectionModel> homeConnectionModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.homeConnectionModelProvider = homeConnectionModelProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public ConnectionMonitor get() {
    return new ConnectionMonitor(homeConnectionModelProvider.get(), controlProvider.get());
  }

  /**
   * Returns a new factory on each call, which keeps the two providers unresolved until get().
   */
  public static ConnectionMonitor_Factory create(
      Provider<HomeConnectionModel> homeConnectionModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new ConnectionMonitor_Factory(homeConnectionModelProvider, controlProvider);
  }

  public static ConnectionMonitor newInstance(HomeConnectionModel homeConnectionModel,
      SavantControlFacade control) {
    return new ConnectionMonitor(homeConnectionModel, control);
  }
}
