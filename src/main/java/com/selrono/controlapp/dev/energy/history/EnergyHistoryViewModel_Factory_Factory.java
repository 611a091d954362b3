/*
 * Creates EnergyHistoryViewModel.Factory objects for Dagger from an EnergyRepository provider and
 * a SettingsRepository provider. Unlike its neighbours in the energy package, it takes no
 * SavantControlFacade. get passes both providers along without resolving them, create builds this
 * class, and newInstance returns the Factory without it.
 */
package com.selrono.controlapp.dev.energy.history;

import com.selrono.controlapp.dev.energy.repository.EnergyRepository;
import com.selrono.data.settings.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnergyHistoryViewModel_Factory_Factory implements Factory<EnergyHistoryViewModel.Factory> {
  private final Provider<EnergyRepository> energyRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public EnergyHistoryViewModel_Factory_Factory(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.energyRepositoryProvider = energyRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public EnergyHistoryViewModel.Factory get() {
    // Returns a fresh Factory each time. The repository provider comes first and the settings
    // provider second, as the constructor expects.
    return new EnergyHistoryViewModel.Factory(energyRepositoryProvider, settingsRepositoryProvider);
  }

  public static EnergyHistoryViewModel_Factory_Factory create(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new EnergyHistoryViewModel_Factory_Factory(energyRepositoryProvider, settingsRepositoryProvider);
  }

  public static EnergyHistoryViewModel.Factory newInstance(
      Provider<EnergyRepository> energyRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new EnergyHistoryViewModel.Factory(energyRepositoryProvider, settingsRepositoryProvider);
  }
}
