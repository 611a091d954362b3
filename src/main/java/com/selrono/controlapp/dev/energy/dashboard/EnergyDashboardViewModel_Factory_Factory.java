/*
 * Creates EnergyDashboardViewModel.Factory objects for Dagger from three providers: the energy
 * repository, the control facade and the settings repository. get hands the providers on without
 * calling them, leaving resolution of each dependency to the Factory. create returns an instance
 * of this class, and newInstance builds the Factory from the same providers with no intermediate
 * object.
 */
package com.selrono.controlapp.dev.energy.dashboard;

import com.selrono.controlapp.dev.energy.repository.EnergyRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.settings.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyDashboardViewModel_Factory_Factory implements Factory<EnergyDashboardViewModel.Factory> {
  private final Provider<EnergyRepository> energyRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  /**
   * Supplies a SettingsRepository, the one field the tab host and donut factories in the energy
   * package do not have.
   */
  private final Provider<SettingsRepository> settingsProvider;

  public EnergyDashboardViewModel_Factory_Factory(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider, Provider<SettingsRepository> settingsProvider) {
    this.energyRepositoryProvider = energyRepositoryProvider;
    this.controlProvider = controlProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public EnergyDashboardViewModel.Factory get() {
    // Each call yields a new Factory, with the providers in the order energy, control, settings.
    return new EnergyDashboardViewModel.Factory(energyRepositoryProvider, controlProvider, settingsProvider);
  }

  public static EnergyDashboardViewModel_Factory_Factory create(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider, Provider<SettingsRepository> settingsProvider) {
    return new EnergyDashboardViewModel_Factory_Factory(energyRepositoryProvider, controlProvider, settingsProvider);
  }

  public static EnergyDashboardViewModel.Factory newInstance(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SavantControlFacade> controlProvider, Provider<SettingsRepository> settingsProvider) {
    return new EnergyDashboardViewModel.Factory(energyRepositoryProvider, controlProvider, settingsProvider);
  }
}
