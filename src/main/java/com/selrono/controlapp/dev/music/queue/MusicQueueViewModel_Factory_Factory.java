/*
 * Supplies MusicQueueViewModel.Factory instances to the dependency-injection graph by passing on
 * three Provider objects rather than resolved values. get delegates to newInstance, which hands
 * the providers unchanged to the target constructor, so the content state model and both
 * repositories are fetched only when the built factory calls get on them.
 */
package com.selrono.controlapp.dev.music.queue;

import com.selrono.controlapp.dev.music.model.MusicRepository;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The three fields are final and assigned only in the constructor. Nothing is cached, so every get
 * call returns a new factory that shares the same provider instances.
 */
public final class MusicQueueViewModel_Factory_Factory implements Factory<MusicQueueViewModel.Factory> {
  private final Provider<ContentStateModel> modelProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<MusicRepository> musicRepositoryProvider;

  public MusicQueueViewModel_Factory_Factory(Provider<ContentStateModel> modelProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<MusicRepository> musicRepositoryProvider) {
    this.modelProvider = modelProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.musicRepositoryProvider = musicRepositoryProvider;
  }

  @Override
  public MusicQueueViewModel.Factory get() {
    return newInstance(modelProvider, serviceRepositoryProvider, musicRepositoryProvider);
  }

  public static MusicQueueViewModel_Factory_Factory create(
      Provider<ContentStateModel> modelProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<MusicRepository> musicRepositoryProvider) {
    return new MusicQueueViewModel_Factory_Factory(modelProvider, serviceRepositoryProvider, musicRepositoryProvider);
  }

  /**
   * Static route for callers that already hold the providers, so no instance of this class is
   * needed. Arguments go to the target constructor in the same order it declares them.
   */
  public static MusicQueueViewModel.Factory newInstance(Provider<ContentStateModel> modelProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<MusicRepository> musicRepositoryProvider) {
    return new MusicQueueViewModel.Factory(modelProvider, serviceRepositoryProvider, musicRepositoryProvider);
  }
}
