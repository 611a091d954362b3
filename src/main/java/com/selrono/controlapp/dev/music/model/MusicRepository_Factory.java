/*
 * Produces MusicRepository instances by resolving the control facade and content state model from
 * their providers on every get() and passing both to the repository constructor.
 */
package com.selrono.controlapp.dev.music.model;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicRepository_Factory implements Factory<MusicRepository> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<ContentStateModel> contentStateModelProvider;

  public MusicRepository_Factory(Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    this.controlProvider = controlProvider;
    this.contentStateModelProvider = contentStateModelProvider;
  }

  @Override
  public MusicRepository get() {
    // The facade is resolved before the content state model. A new repository is returned on each
    // call unless the caller wraps this factory in a scoping provider.
    return newInstance(controlProvider.get(), contentStateModelProvider.get());
  }

  public static MusicRepository_Factory create(Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    return new MusicRepository_Factory(controlProvider, contentStateModelProvider);
  }

  public static MusicRepository newInstance(SavantControlFacade control,
      ContentStateModel contentStateModel) {
    return new MusicRepository(control, contentStateModel);
  }
}
