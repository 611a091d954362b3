/*
 * Supplies SecurityHostDataSource instances to Dagger by resolving a SavantControlFacade and an
 * Otto Bus from their providers and passing both to the constructor. The static create builds this
 * factory once, and newInstance lets callers that already hold both objects skip the providers.
 */
package com.selrono.controlapp.dev.security.repository;

import com.selrono.data.facade.SavantControlFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityHostDataSource_Factory implements Factory<SecurityHostDataSource> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<Bus> busProvider;

  public SecurityHostDataSource_Factory(Provider<SavantControlFacade> controlProvider,
      Provider<Bus> busProvider) {
    this.controlProvider = controlProvider;
    this.busProvider = busProvider;
  }

  @Override
  public SecurityHostDataSource get() {
    // Resolves the control provider first and then the bus provider on each call, and builds a new
    // data source every time.
    return newInstance(controlProvider.get(), busProvider.get());
  }

  public static SecurityHostDataSource_Factory create(Provider<SavantControlFacade> controlProvider,
      Provider<Bus> busProvider) {
    return new SecurityHostDataSource_Factory(controlProvider, busProvider);
  }

  public static SecurityHostDataSource newInstance(SavantControlFacade control, Bus bus) {
    return new SecurityHostDataSource(control, bus);
  }
}
