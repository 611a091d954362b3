/*
 * Creates EnergyLoadSelectionViewModel.Factory objects for Dagger from an EnergyRepository
 * provider and a SavantControlFacade provider. get forwards the providers unresolved, so obtaining
 * the repository or the facade is left to the Factory. create builds this class, and newInstance
 * builds the Factory directly.
 */
package com.selrono.controlapp.dev.energy.history;

import com.selrono.controlapp.dev.energy.repository.EnergyRepository;
import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyLoadSelectionViewModel_Factory_Factory implements Factory<EnergyLoadSelectionViewModel.Factory> {
  private final Provider<EnergyRepository> energyRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public EnergyLoadSelectionViewModel_Factory_Factory(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.energyRepositoryProvider = energyRepositoryProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public EnergyLoadSelectionViewModel.Factory get() {
    // Every call builds a new Factory that shares the same two provider objects held by this
    // instance.
    return new EnergyLoadSelectionViewModel.Factory(energyRepositoryProvider, controlProvider);
  }

  public static EnergyLoadSelectionViewModel_Factory_Factory create(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new EnergyLoadSelectionViewModel_Factory_Factory(energyRepositoryProvider, controlProvider);
  }

  /**
   * Equivalent to create(...).get() without the wrapper.
   */
  public static EnergyLoadSelectionViewModel.Factory newInstance(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new EnergyLoadSelectionViewModel.Factory(energyRepositoryProvider, controlProvider);
  }
}
