/*
 * Builds SpeakerConfigurationModel instances for dependency injection from a ContentStateModel
 * provider and a SavantControlFacade provider. Factories that pass providers through leave them
 * unresolved, but get() here resolves both providers and passes the resulting objects, so each
 * call constructs a new model. newInstance() does the same from values the caller already holds.
 */
package com.selrono.controlapp.settings.speakerconfigsettings;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpeakerConfigurationModel_Factory implements Factory<SpeakerConfigurationModel> {
  private final Provider<ContentStateModel> contentStateModelProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public SpeakerConfigurationModel_Factory(Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.contentStateModelProvider = contentStateModelProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public SpeakerConfigurationModel get() {
    // Java evaluates arguments left to right, so the content state model is obtained before the
    // control facade.
    return new SpeakerConfigurationModel(contentStateModelProvider.get(), controlProvider.get());
  }

  public static SpeakerConfigurationModel_Factory create(
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new SpeakerConfigurationModel_Factory(contentStateModelProvider, controlProvider);
  }

  public static SpeakerConfigurationModel newInstance(ContentStateModel contentStateModel,
      SavantControlFacade control) {
    return new SpeakerConfigurationModel(contentStateModel, control);
  }
}
