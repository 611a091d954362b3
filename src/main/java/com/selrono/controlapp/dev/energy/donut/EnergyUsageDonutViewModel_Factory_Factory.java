/*
 * Creates EnergyUsageDonutViewModel.Factory objects for Dagger from an EnergyRepository provider
 * and a SavantControlFacade provider, in the same shape as the tab host factory. get passes both
 * providers through uncalled, create wraps them in this class, and newInstance returns the Factory
 * directly.
 */
package com.selrono.controlapp.dev.energy.donut;

import com.selrono.controlapp.dev.energy.repository.EnergyRepository;
import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyUsageDonutViewModel_Factory_Factory implements Factory<EnergyUsageDonutViewModel.Factory> {
  private final Provider<EnergyRepository> energyRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public EnergyUsageDonutViewModel_Factory_Factory(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.energyRepositoryProvider = energyRepositoryProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public EnergyUsageDonutViewModel.Factory get() {
    // Builds a new Factory per call. Because the providers are not called here, building the
    // Factory does not depend on either dependency being available.
    return new EnergyUsageDonutViewModel.Factory(energyRepositoryProvider, controlProvider);
  }

  public static EnergyUsageDonutViewModel_Factory_Factory create(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new EnergyUsageDonutViewModel_Factory_Factory(energyRepositoryProvider, controlProvider);
  }

  /**
   * Gives the same result as create(...).get() without the intermediate object.
   */
  public static EnergyUsageDonutViewModel.Factory newInstance(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new EnergyUsageDonutViewModel.Factory(energyRepositoryProvider, controlProvider);
  }
}
