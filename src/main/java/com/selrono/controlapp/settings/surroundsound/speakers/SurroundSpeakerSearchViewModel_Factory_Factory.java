/*
 * Supplies SurroundSpeakerSearchViewModel.Factory objects for Dagger around one
 * SurroundSettingsRepository provider. get forwards that Provider unresolved through newInstance
 * into the nested Factory, so no repository is obtained while the Factory is constructed.
 */
package com.selrono.controlapp.settings.surroundsound.speakers;

import com.selrono.controlapp.settings.surroundsound.model.SurroundSettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SurroundSpeakerSearchViewModel_Factory_Factory implements Factory<SurroundSpeakerSearchViewModel.Factory> {
  private final Provider<SurroundSettingsRepository> surroundSettingsRepositoryProvider;

  public SurroundSpeakerSearchViewModel_Factory_Factory(
      Provider<SurroundSettingsRepository> surroundSettingsRepositoryProvider) {
    this.surroundSettingsRepositoryProvider = surroundSettingsRepositoryProvider;
  }

  @Override
  public SurroundSpeakerSearchViewModel.Factory get() {
    // Nothing is cached here: every call creates another Factory, and all of them share the single
    // provider captured by create or the constructor.
    return newInstance(surroundSettingsRepositoryProvider);
  }

  public static SurroundSpeakerSearchViewModel_Factory_Factory create(
      Provider<SurroundSettingsRepository> surroundSettingsRepositoryProvider) {
    return new SurroundSpeakerSearchViewModel_Factory_Factory(surroundSettingsRepositoryProvider);
  }

  public static SurroundSpeakerSearchViewModel.Factory newInstance(
      Provider<SurroundSettingsRepository> surroundSettingsRepository) {
    return new SurroundSpeakerSearchViewModel.Factory(surroundSettingsRepository);
  }
}
