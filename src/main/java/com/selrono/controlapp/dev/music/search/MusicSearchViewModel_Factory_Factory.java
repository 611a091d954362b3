/*
 * Builds MusicSearchViewModel.Factory objects for dependency injection from a service repository
 * provider and a music repository provider. The built factory receives the providers themselves
 * and resolves each repository only when it calls get on it.
 */
package com.selrono.controlapp.dev.music.search;

import com.selrono.controlapp.dev.music.model.MusicRepository;
import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicSearchViewModel_Factory_Factory implements Factory<MusicSearchViewModel.Factory> {
  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<MusicRepository> musicRepoProvider;

  public MusicSearchViewModel_Factory_Factory(Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<MusicRepository> musicRepoProvider) {
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.musicRepoProvider = musicRepoProvider;
  }

  /**
   * Each call constructs a new factory, so two calls return distinct objects that share the same
   * two provider instances.
   */
  @Override
  public MusicSearchViewModel.Factory get() {
    return newInstance(serviceRepositoryProvider, musicRepoProvider);
  }

  /**
   * Returns a wrapper that only stores both providers. Neither provider is asked for a value at
   * this point.
   */
  public static MusicSearchViewModel_Factory_Factory create(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<MusicRepository> musicRepoProvider) {
    return new MusicSearchViewModel_Factory_Factory(serviceRepositoryProvider, musicRepoProvider);
  }

  public static MusicSearchViewModel.Factory newInstance(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<MusicRepository> musicRepoProvider) {
    return new MusicSearchViewModel.Factory(serviceRepositoryProvider, musicRepoProvider);
  }
}
