/*
 * Builds MusicOAuthViewModel.Factory objects from the control facade and content state model
 * providers. MusicRepository_Factory resolves these same two dependencies on each get(), but this
 * class passes the providers themselves, so nothing is fetched until the Factory's own code asks.
 */
package com.selrono.controlapp.dev.music.oauth;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicOAuthViewModel_Factory_Factory implements Factory<MusicOAuthViewModel.Factory> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<ContentStateModel> contentStateModelProvider;

  public MusicOAuthViewModel_Factory_Factory(Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    this.controlProvider = controlProvider;
    this.contentStateModelProvider = contentStateModelProvider;
  }

  @Override
  public MusicOAuthViewModel.Factory get() {
    // A new Factory is built on each call, and both providers are shared by every Factory
    // returned.
    return newInstance(controlProvider, contentStateModelProvider);
  }

  public static MusicOAuthViewModel_Factory_Factory create(
      Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    return new MusicOAuthViewModel_Factory_Factory(controlProvider, contentStateModelProvider);
  }

  /**
   * Parameter order, control then content state model, matches the Factory constructor.
   */
  public static MusicOAuthViewModel.Factory newInstance(
      Provider<SavantControlFacade> controlProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    return new MusicOAuthViewModel.Factory(controlProvider, contentStateModelProvider);
  }
}
