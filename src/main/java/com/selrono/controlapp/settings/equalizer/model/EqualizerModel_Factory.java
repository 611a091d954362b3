/*
 * Builds EqualizerModel instances for Dagger from two providers, one for ContentStateModel and one
 * for SavantControlFacade. The get method resolves both providers on each call and passes the
 * results to newInstance, which calls the EqualizerModel constructor.
 */
package com.selrono.controlapp.settings.equalizer.model;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EqualizerModel_Factory implements Factory<EqualizerModel> {
  private final Provider<ContentStateModel> contentStateModelProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public EqualizerModel_Factory(Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.contentStateModelProvider = contentStateModelProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public EqualizerModel get() {
    // The ContentStateModel is fetched before the control facade. Both are taken fresh on each
    // call, so any sharing between models comes only from how those providers are scoped.
    return newInstance(contentStateModelProvider.get(), controlProvider.get());
  }

  public static EqualizerModel_Factory create(
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new EqualizerModel_Factory(contentStateModelProvider, controlProvider);
  }

  public static EqualizerModel newInstance(ContentStateModel contentStateModel,
      SavantControlFacade control) {
    return new EqualizerModel(contentStateModel, control);
  }
}
