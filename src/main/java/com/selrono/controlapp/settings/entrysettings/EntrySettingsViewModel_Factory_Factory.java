/*
 * Supplies EntrySettingsViewModel.Factory instances to Dagger. The static create method wraps a
 * provider of EntryPreferenceModel, and newInstance builds a Factory from that provider.
 */
package com.selrono.controlapp.settings.entrysettings;

import com.selrono.controlapp.entry.EntryPreferenceModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EntrySettingsViewModel_Factory_Factory implements Factory<EntrySettingsViewModel.Factory> {
  private final Provider<EntryPreferenceModel> preferenceModelProvider;

  public EntrySettingsViewModel_Factory_Factory(
      Provider<EntryPreferenceModel> preferenceModelProvider) {
    this.preferenceModelProvider = preferenceModelProvider;
  }

  @Override
  public EntrySettingsViewModel.Factory get() {
    // The provider is handed over as it is, not resolved, so the Factory decides when a preference
    // model is obtained and how many times.
    return newInstance(preferenceModelProvider);
  }

  public static EntrySettingsViewModel_Factory_Factory create(
      Provider<EntryPreferenceModel> preferenceModelProvider) {
    return new EntrySettingsViewModel_Factory_Factory(preferenceModelProvider);
  }

  public static EntrySettingsViewModel.Factory newInstance(Provider<EntryPreferenceModel> preferenceModelProvider) {
    return new EntrySettingsViewModel.Factory(preferenceModelProvider);
  }
}
