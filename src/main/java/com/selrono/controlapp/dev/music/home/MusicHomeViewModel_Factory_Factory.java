/*
 * Creates MusicHomeViewModel.Factory objects from providers of the service repository and music
 * repository, handing the providers over unresolved so that the Factory decides when to fetch each
 * one.
 */
package com.selrono.controlapp.dev.music.home;

import com.selrono.controlapp.dev.music.model.MusicRepository;
import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicHomeViewModel_Factory_Factory implements Factory<MusicHomeViewModel.Factory> {
  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<MusicRepository> musicRepoProvider;

  public MusicHomeViewModel_Factory_Factory(Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<MusicRepository> musicRepoProvider) {
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.musicRepoProvider = musicRepoProvider;
  }

  @Override
  public MusicHomeViewModel.Factory get() {
    // Each call yields a separate Factory. All of them share the two stored providers, so whether
    // they see the same repositories depends on those providers' scoping.
    return newInstance(serviceRepositoryProvider, musicRepoProvider);
  }

  public static MusicHomeViewModel_Factory_Factory create(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<MusicRepository> musicRepoProvider) {
    return new MusicHomeViewModel_Factory_Factory(serviceRepositoryProvider, musicRepoProvider);
  }

  /**
   * No null checks are made; the providers go straight to the constructor.
   */
  public static MusicHomeViewModel.Factory newInstance(
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<MusicRepository> musicRepoProvider) {
    return new MusicHomeViewModel.Factory(serviceRepositoryProvider, musicRepoProvider);
  }
}
