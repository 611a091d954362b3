/*
 * Supplies a SpeakerZonesViewModel.Factory by forwarding one stored SpeakerConfigurationModel
 * provider to the Factory's constructor. get() makes a fresh Factory on each call without
 * resolving the provider. create() wraps a provider in this class, and newInstance() builds a
 * Factory directly for callers that skip this class.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.zones;

import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerConfigurationModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpeakerZonesViewModel_Factory_Factory implements Factory<SpeakerZonesViewModel.Factory> {
  private final Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider;

  public SpeakerZonesViewModel_Factory_Factory(
      Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider) {
    // The field is final, so every Factory built by this instance receives the same provider.
    this.speakerConfigurationModelProvider = speakerConfigurationModelProvider;
  }

  @Override
  public SpeakerZonesViewModel.Factory get() {
    return new SpeakerZonesViewModel.Factory(speakerConfigurationModelProvider);
  }

  public static SpeakerZonesViewModel_Factory_Factory create(
      Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider) {
    return new SpeakerZonesViewModel_Factory_Factory(speakerConfigurationModelProvider);
  }

  public static SpeakerZonesViewModel.Factory newInstance(
      Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider) {
    return new SpeakerZonesViewModel.Factory(speakerConfigurationModelProvider);
  }
}
