/*
 * Supplies a SpeakerModeViewModel.Factory from two providers, one for SpeakerConfigurationModel
 * and one for Android Resources. The providers are stored in final fields at construction and
 * passed unchanged to the Factory on every get(), so no model or Resources object is obtained
 * here. create() and newInstance() are static shortcuts for building this class or the Factory
 * directly.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.modes;

import android.content.res.Resources;

import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerConfigurationModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpeakerModeViewModel_Factory_Factory implements Factory<SpeakerModeViewModel.Factory> {
  private final Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider;

  private final Provider<Resources> resourcesProvider;

  public SpeakerModeViewModel_Factory_Factory(
      Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider,
      Provider<Resources> resourcesProvider) {
    this.speakerConfigurationModelProvider = speakerConfigurationModelProvider;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public SpeakerModeViewModel.Factory get() {
    // Neither provider's get() is called, so the Factory receives the providers rather than a
    // SpeakerConfigurationModel or Resources instance.
    return new SpeakerModeViewModel.Factory(speakerConfigurationModelProvider, resourcesProvider);
  }

  public static SpeakerModeViewModel_Factory_Factory create(
      Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider,
      Provider<Resources> resourcesProvider) {
    return new SpeakerModeViewModel_Factory_Factory(speakerConfigurationModelProvider, resourcesProvider);
  }

  public static SpeakerModeViewModel.Factory newInstance(
      Provider<SpeakerConfigurationModel> speakerConfigurationModelProvider,
      Provider<Resources> resourcesProvider) {
    return new SpeakerModeViewModel.Factory(speakerConfigurationModelProvider, resourcesProvider);
  }
}
