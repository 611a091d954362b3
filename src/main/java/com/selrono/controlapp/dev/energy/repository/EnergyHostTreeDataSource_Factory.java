/*
 * Makes EnergyHostTreeDataSource objects for Dagger out of a control facade provider and an Otto
 * Bus provider. get resolves both on every call, create mirrors the constructor, and newInstance
 * takes resolved objects directly.
 */
package com.selrono.controlapp.dev.energy.repository;

import com.selrono.data.facade.SavantControlFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyHostTreeDataSource_Factory implements Factory<EnergyHostTreeDataSource> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<Bus> busProvider;

  public EnergyHostTreeDataSource_Factory(Provider<SavantControlFacade> controlProvider,
      Provider<Bus> busProvider) {
    this.controlProvider = controlProvider;
    this.busProvider = busProvider;
  }

  @Override
  public EnergyHostTreeDataSource get() {
    // Every call constructs a separate data source from whatever the two providers return at that
    // moment.
    return new EnergyHostTreeDataSource(controlProvider.get(), busProvider.get());
  }

  public static EnergyHostTreeDataSource_Factory create(
      Provider<SavantControlFacade> controlProvider, Provider<Bus> busProvider) {
    return new EnergyHostTreeDataSource_Factory(controlProvider, busProvider);
  }

  public static EnergyHostTreeDataSource newInstance(SavantControlFacade control, Bus bus) {
    return new EnergyHostTreeDataSource(control, bus);
  }
}
