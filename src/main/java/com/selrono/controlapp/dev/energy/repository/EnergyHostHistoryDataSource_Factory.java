/*
 * Builds EnergyHostHistoryDataSource instances for Dagger from three providers: the control
 * facade, the Otto event Bus and the app schedulers. Unlike the view-model factories beside it,
 * get resolves every provider when called and passes concrete objects, while newInstance takes
 * objects the caller has already resolved.
 */
package com.selrono.controlapp.dev.energy.repository;

import com.selrono.data.async.AppSchedulers;
import com.selrono.data.facade.SavantControlFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyHostHistoryDataSource_Factory implements Factory<EnergyHostHistoryDataSource> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<Bus> busProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  public EnergyHostHistoryDataSource_Factory(Provider<SavantControlFacade> controlProvider,
      Provider<Bus> busProvider, Provider<AppSchedulers> schedulersProvider) {
    this.controlProvider = controlProvider;
    this.busProvider = busProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public EnergyHostHistoryDataSource get() {
    // Each call queries all three providers again, left to right, and constructs a new data
    // source; whether the facade, bus or schedulers are shared between calls depends on the scope
    // of those providers.
    return new EnergyHostHistoryDataSource(controlProvider.get(), busProvider.get(), schedulersProvider.get());
  }

  public static EnergyHostHistoryDataSource_Factory create(
      Provider<SavantControlFacade> controlProvider, Provider<Bus> busProvider,
      Provider<AppSchedulers> schedulersProvider) {
    return new EnergyHostHistoryDataSource_Factory(controlProvider, busProvider, schedulersProvider);
  }

  public static EnergyHostHistoryDataSource newInstance(SavantControlFacade control, Bus bus,
      AppSchedulers schedulers) {
    return new EnergyHostHistoryDataSource(control, bus, schedulers);
  }
}
