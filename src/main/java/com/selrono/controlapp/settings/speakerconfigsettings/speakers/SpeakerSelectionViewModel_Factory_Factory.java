/*
 * Supplies a SpeakerSelectionViewModel.Factory that receives the SpeakerConfigurationModel
 * provider itself rather than a model instance. The constructor stores the provider, and get()
 * hands it to a new Factory on each call. The static create() and newInstance() methods build this
 * class or the Factory without needing an existing instance.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.speakers;

import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerConfigurationModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpeakerSelectionViewModel_Factory_Factory implements Factory<SpeakerSelectionViewModel.Factory> {
  private final Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider;

  public SpeakerSelectionViewModel_Factory_Factory(
      Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider) {
    this.speakerConfigurationModelProvider = speakerConfigurationModelProvider;
  }

  @Override
  public SpeakerSelectionViewModel.Factory get() {
    // No model is resolved here, and this code does no null check on the provider before passing
    // it on.
    return new SpeakerSelectionViewModel.Factory(speakerConfigurationModelProvider);
  }

  public static SpeakerSelectionViewModel_Factory_Factory create(
      Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider) {
    return new SpeakerSelectionViewModel_Factory_Factory(speakerConfigurationModelProvider);
  }

  public static SpeakerSelectionViewModel.Factory newInstance(
      Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider) {
    return new SpeakerSelectionViewModel.Factory(speakerConfigurationModelProvider);
  }
}
