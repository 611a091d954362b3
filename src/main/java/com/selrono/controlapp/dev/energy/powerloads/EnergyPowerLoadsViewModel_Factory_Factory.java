/*
 * Hands Dagger EnergyPowerLoadsViewModel.Factory objects built around one stored EnergyRepository
 * provider. The constructor and create are two equivalent ways to make this class, and newInstance
 * builds the inner Factory from a caller's provider without it.
 */
package com.selrono.controlapp.dev.energy.powerloads;

import com.selrono.controlapp.dev.energy.repository.EnergyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyPowerLoadsViewModel_Factory_Factory implements Factory<EnergyPowerLoadsViewModel.Factory> {
  private final Provider<EnergyRepository> energyRepositoryProvider;

  public EnergyPowerLoadsViewModel_Factory_Factory(
      Provider<EnergyRepository> energyRepositoryProvider) {
    this.energyRepositoryProvider = energyRepositoryProvider;
  }

  @Override
  public EnergyPowerLoadsViewModel.Factory get() {
    // The Provider goes in as is, so nothing is resolved at this point and each call yields a new
    // Factory.
    return new EnergyPowerLoadsViewModel.Factory(energyRepositoryProvider);
  }

  public static EnergyPowerLoadsViewModel_Factory_Factory create(
      Provider<EnergyRepository> energyRepositoryProvider) {
    return new EnergyPowerLoadsViewModel_Factory_Factory(energyRepositoryProvider);
  }

  public static EnergyPowerLoadsViewModel.Factory newInstance(
      Provider<EnergyRepository> energyRepositoryProvider) {
    return new EnergyPowerLoadsViewModel.Factory(energyRepositoryProvider);
  }
}
