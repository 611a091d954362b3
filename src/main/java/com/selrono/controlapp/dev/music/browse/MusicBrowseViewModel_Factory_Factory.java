/*
 * Builds MusicBrowseViewModel.Factory objects, passing along providers for the service repository,
 * content state model and music repository without resolving them. Construction only stores the
 * three providers. Each get() then routes them through newInstance into a new Factory, so no
 * dependency is resolved in this class.
 */
package com.selrono.controlapp.dev.music.browse;

import com.selrono.controlapp.dev.music.model.MusicRepository;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicBrowseViewModel_Factory_Factory implements Factory<MusicBrowseViewModel.Factory> {
  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<ContentStateModel> contentStateModelProvider;

  private final Provider<MusicRepository> musicRepoProvider;

  public MusicBrowseViewModel_Factory_Factory(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<MusicRepository> musicRepoProvider) {
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.contentStateModelProvider = contentStateModelProvider;
    this.musicRepoProvider = musicRepoProvider;
  }

  @Override
  public MusicBrowseViewModel.Factory get() {
    // The order here is service repository, content state model, music repository; it differs from
    // the now-playing factory's order and must match MusicBrowseViewModel.Factory's constructor.
    return newInstance(serviceRepositoryProvider, contentStateModelProvider, musicRepoProvider);
  }

  /**
   * Static counterpart to the constructor, used by wiring code that holds only providers.
   */
  public static MusicBrowseViewModel_Factory_Factory create(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<MusicRepository> musicRepoProvider) {
    return new MusicBrowseViewModel_Factory_Factory(serviceRepositoryProvider, contentStateModelProvider, musicRepoProvider);
  }

  public static MusicBrowseViewModel.Factory newInstance(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<MusicRepository> musicRepoProvider) {
    return new MusicBrowseViewModel.Factory(serviceRepositoryProvider, contentStateModelProvider, musicRepoProvider);
  }
}
