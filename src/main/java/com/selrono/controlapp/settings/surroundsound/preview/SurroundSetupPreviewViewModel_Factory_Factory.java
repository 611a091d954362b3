/*
 * Supplies SurroundSetupPreviewViewModel.Factory objects for Dagger, holding one provider of
 * SurroundSettingsRepository. get does not resolve that provider; it passes the Provider itself to
 * the nested Factory, so when or whether a repository is obtained is left to that Factory.
 */
package com.selrono.controlapp.settings.surroundsound.preview;

import com.selrono.controlapp.settings.surroundsound.model.SurroundSettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SurroundSetupPreviewViewModel_Factory_Factory implements Factory<SurroundSetupPreviewViewModel.Factory> {
  private final Provider<SurroundSettingsRepository> surroundSettingsRepositoryProvider;

  public SurroundSetupPreviewViewModel_Factory_Factory(
      Provider<SurroundSettingsRepository> surroundSettingsRepositoryProvider) {
    this.surroundSettingsRepositoryProvider = surroundSettingsRepositoryProvider;
  }

  @Override
  public SurroundSetupPreviewViewModel.Factory get() {
    // A new Factory object is built on each call, and all of them share the same stored provider.
    return newInstance(surroundSettingsRepositoryProvider);
  }

  public static SurroundSetupPreviewViewModel_Factory_Factory create(
      Provider<SurroundSettingsRepository> surroundSettingsRepositoryProvider) {
    return new SurroundSetupPreviewViewModel_Factory_Factory(surroundSettingsRepositoryProvider);
  }

  public static SurroundSetupPreviewViewModel.Factory newInstance(
      Provider<SurroundSettingsRepository> surroundSettingsRepository) {
    return new SurroundSetupPreviewViewModel.Factory(surroundSettingsRepository);
  }
}
