/*
 * Supplies MusicNowPlayingViewModel.Factory objects built from providers of the content state
 * model, music repository and service repository. The providers go through unresolved, so each
 * dependency is fetched only when that Factory's own code calls get() on it. Whether it then gets
 * fresh or shared values depends on how those providers are scoped.
 */
package com.selrono.controlapp.dev.music;

import com.selrono.controlapp.dev.music.model.MusicRepository;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicNowPlayingViewModel_Factory_Factory implements Factory<MusicNowPlayingViewModel.Factory> {
  private final Provider<ContentStateModel> modelProvider;

  private final Provider<MusicRepository> musicRepositoryProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  public MusicNowPlayingViewModel_Factory_Factory(Provider<ContentStateModel> modelProvider,
      Provider<MusicRepository> musicRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider) {
    this.modelProvider = modelProvider;
    this.musicRepositoryProvider = musicRepositoryProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
  }

  @Override
  public MusicNowPlayingViewModel.Factory get() {
    // A new Factory is built on every call, and the same provider references are passed to each
    // one.
    return newInstance(modelProvider, musicRepositoryProvider, serviceRepositoryProvider);
  }

  public static MusicNowPlayingViewModel_Factory_Factory create(
      Provider<ContentStateModel> modelProvider,
      Provider<MusicRepository> musicRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider) {
    return new MusicNowPlayingViewModel_Factory_Factory(modelProvider, musicRepositoryProvider, serviceRepositoryProvider);
  }

  /**
   * Argument order is model, music repository, service repository, matching the Factory
   * constructor.
   */
  public static MusicNowPlayingViewModel.Factory newInstance(
      Provider<ContentStateModel> modelProvider, Provider<MusicRepository> musicRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider) {
    return new MusicNowPlayingViewModel.Factory(modelProvider, musicRepositoryProvider, serviceRepositoryProvider);
  }
}
