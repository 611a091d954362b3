/*
 * Creates EnergyTabHostViewModel.Factory objects for Dagger from an EnergyRepository provider and
 * a SavantControlFacade provider. get forwards both providers unresolved, so neither dependency is
 * fetched here. create builds this class, while newInstance builds the Factory directly from the
 * same two providers.
 */
package com.selrono.controlapp.dev.energy;

import com.selrono.controlapp.dev.energy.repository.EnergyRepository;
import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyTabHostViewModel_Factory_Factory implements Factory<EnergyTabHostViewModel.Factory> {
  private final Provider<EnergyRepository> energyRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public EnergyTabHostViewModel_Factory_Factory(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.energyRepositoryProvider = energyRepositoryProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public EnergyTabHostViewModel.Factory get() {
    // Each call makes a new Factory. The repository provider goes first and the control provider
    // second, matching the constructor's order.
    return new EnergyTabHostViewModel.Factory(energyRepositoryProvider, controlProvider);
  }

  public static EnergyTabHostViewModel_Factory_Factory create(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new EnergyTabHostViewModel_Factory_Factory(energyRepositoryProvider, controlProvider);
  }

  public static EnergyTabHostViewModel.Factory newInstance(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new EnergyTabHostViewModel.Factory(energyRepositoryProvider, controlProvider);
  }
}
