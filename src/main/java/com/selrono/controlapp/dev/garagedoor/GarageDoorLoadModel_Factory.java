/*
 * Builds GarageDoorLoadModel instances for Dagger from a ContentStateModel provider and a control
 * facade provider. get resolves both providers on every call and constructs a new model, create is
 * equivalent to the constructor, and newInstance builds the model from objects the caller has
 * already resolved.
 */
package com.selrono.controlapp.dev.garagedoor;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GarageDoorLoadModel_Factory implements Factory<GarageDoorLoadModel> {
  private final Provider<ContentStateModel> contentStateModelProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public GarageDoorLoadModel_Factory(Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.contentStateModelProvider = contentStateModelProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public GarageDoorLoadModel get() {
    // Content state is resolved before the control facade, following argument order; sharing
    // between calls depends on the providers' scope.
    return new GarageDoorLoadModel(contentStateModelProvider.get(), controlProvider.get());
  }

  public static GarageDoorLoadModel_Factory create(
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new GarageDoorLoadModel_Factory(contentStateModelProvider, controlProvider);
  }

  public static GarageDoorLoadModel newInstance(ContentStateModel contentStateModel,
      SavantControlFacade control) {
    return new GarageDoorLoadModel(contentStateModel, control);
  }
}
