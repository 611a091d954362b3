/*
 * Supplies a ModeSettingsViewModel.Factory by handing it the stored DaylightRepository provider,
 * so each get() builds a new Factory without resolving the repository itself. create() wraps a
 * provider in this class, and newInstance() builds the Factory directly.
 */
package com.selrono.controlapp.settings.modesettings;

import com.selrono.controlapp.dev.daylight.model.DaylightRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModeSettingsViewModel_Factory_Factory implements Factory<ModeSettingsViewModel.Factory> {
  private final Provider<DaylightRepository> daylightRepositoryProvider;

  public ModeSettingsViewModel_Factory_Factory(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    this.daylightRepositoryProvider = daylightRepositoryProvider;
  }

  @Override
  public ModeSettingsViewModel.Factory get() {
    // Each call returns a separate Factory, and every one of them shares the single provider held
    // in the final field.
    return new ModeSettingsViewModel.Factory(daylightRepositoryProvider);
  }

  public static ModeSettingsViewModel_Factory_Factory create(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    return new ModeSettingsViewModel_Factory_Factory(daylightRepositoryProvider);
  }

  public static ModeSettingsViewModel.Factory newInstance(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    return new ModeSettingsViewModel.Factory(daylightRepositoryProvider);
  }
}
