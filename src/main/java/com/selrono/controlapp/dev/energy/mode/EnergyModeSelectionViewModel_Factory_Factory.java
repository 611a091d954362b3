/*
 * Supplies EnergyModeSelectionViewModel.Factory objects to Dagger from a single EnergyRepository
 * provider. The constructor and create build this class in the same way, while newInstance skips
 * it and builds the inner Factory from a provider the caller passes in.
 */
package com.selrono.controlapp.dev.energy.mode;

import com.selrono.controlapp.dev.energy.repository.EnergyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyModeSelectionViewModel_Factory_Factory implements Factory<EnergyModeSelectionViewModel.Factory> {
  private final Provider<EnergyRepository> energyRepositoryProvider;

  public EnergyModeSelectionViewModel_Factory_Factory(
      Provider<EnergyRepository> energyRepositoryProvider) {
    this.energyRepositoryProvider = energyRepositoryProvider;
  }

  @Override
  public EnergyModeSelectionViewModel.Factory get() {
    // The Provider itself is handed over, not its value, so no repository is resolved here; each
    // call returns a new Factory.
    return new EnergyModeSelectionViewModel.Factory(energyRepositoryProvider);
  }

  public static EnergyModeSelectionViewModel_Factory_Factory create(
      Provider<EnergyRepository> energyRepositoryProvider) {
    return new EnergyModeSelectionViewModel_Factory_Factory(energyRepositoryProvider);
  }

  public static EnergyModeSelectionViewModel.Factory newInstance(
      Provider<EnergyRepository> energyRepositoryProvider) {
    return new EnergyModeSelectionViewModel.Factory(energyRepositoryProvider);
  }
}
