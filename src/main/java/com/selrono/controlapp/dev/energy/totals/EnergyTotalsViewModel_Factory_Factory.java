/*
 * Provides EnergyTotalsViewModel.Factory objects to Dagger from one stored EnergyRepository
 * provider. The constructor and create are equivalent ways to build this class, and newInstance
 * builds the inner Factory from a provider supplied by the caller.
 */
package com.selrono.controlapp.dev.energy.totals;

import com.selrono.controlapp.dev.energy.repository.EnergyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyTotalsViewModel_Factory_Factory implements Factory<EnergyTotalsViewModel.Factory> {
  private final Provider<EnergyRepository> energyRepositoryProvider;

  public EnergyTotalsViewModel_Factory_Factory(
      Provider<EnergyRepository> energyRepositoryProvider) {
    this.energyRepositoryProvider = energyRepositoryProvider;
  }

  @Override
  public EnergyTotalsViewModel.Factory get() {
    // The Provider is passed unresolved, so no repository is fetched here; each call gives a new
    // Factory.
    return new EnergyTotalsViewModel.Factory(energyRepositoryProvider);
  }

  public static EnergyTotalsViewModel_Factory_Factory create(
      Provider<EnergyRepository> energyRepositoryProvider) {
    return new EnergyTotalsViewModel_Factory_Factory(energyRepositoryProvider);
  }

  public static EnergyTotalsViewModel.Factory newInstance(
      Provider<EnergyRepository> energyRepositoryProvider) {
    return new EnergyTotalsViewModel.Factory(energyRepositoryProvider);
  }
}
