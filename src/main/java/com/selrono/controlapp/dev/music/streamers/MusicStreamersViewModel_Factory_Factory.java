/*
 * Wires six providers into MusicStreamersViewModel.Factory: three repositories, plus an
 * active-service source, a content state model and a control facade. create stores them in this
 * class, get delegates to newInstance, and newInstance forwards them unchanged to the target
 * constructor. None of the six dependencies is resolved while the factory is being built.
 */
package com.selrono.controlapp.dev.music.streamers;

import com.selrono.controlapp.dev.music.model.MusicRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ActiveServiceRepository;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.states.ContentStateModel;
import com.selrono.data.volume.VolumeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The class has no state beyond its six final provider fields. One instance therefore always hands
 * the same providers to every factory it builds.
 */
public final class MusicStreamersViewModel_Factory_Factory implements Factory<MusicStreamersViewModel.Factory> {
  private final Provider<ActiveServiceRepository> activeServiceRepositoryProvider;

  private final Provider<ContentStateModel> contentStateModelProvider;

  private final Provider<MusicRepository> musicRepositoryProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<VolumeRepository> volumeRepositoryProvider;

  private final Provider<SavantControlFacade> controlProvider;

  /**
   * Arguments must keep this order, which also matches create, newInstance and the target
   * constructor. No null check happens here, so a null provider is stored as given.
   */
  public MusicStreamersViewModel_Factory_Factory(
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<MusicRepository> musicRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<VolumeRepository> volumeRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.activeServiceRepositoryProvider = activeServiceRepositoryProvider;
    this.contentStateModelProvider = contentStateModelProvider;
    this.musicRepositoryProvider = musicRepositoryProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.volumeRepositoryProvider = volumeRepositoryProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public MusicStreamersViewModel.Factory get() {
    // Passes the stored fields in constructor order. A new MusicStreamersViewModel.Factory is
    // built on every call because nothing is cached.
    return newInstance(activeServiceRepositoryProvider, contentStateModelProvider, musicRepositoryProvider, serviceRepositoryProvider, volumeRepositoryProvider, controlProvider);
  }

  public static MusicStreamersViewModel_Factory_Factory create(
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<MusicRepository> musicRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<VolumeRepository> volumeRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new MusicStreamersViewModel_Factory_Factory(activeServiceRepositoryProvider, contentStateModelProvider, musicRepositoryProvider, serviceRepositoryProvider, volumeRepositoryProvider, controlProvider);
  }

  /**
   * Callable without an instance when a caller already holds all six providers. It contains the
   * only call to the target constructor in this file, so a change to that constructor's parameters
   * is mirrored here and in the matching signatures above.
   */
  public static MusicStreamersViewModel.Factory newInstance(
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<MusicRepository> musicRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<VolumeRepository> volumeRepositoryProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new MusicStreamersViewModel.Factory(activeServiceRepositoryProvider, contentStateModelProvider, musicRepositoryProvider, serviceRepositoryProvider, volumeRepositoryProvider, controlProvider);
  }
}
