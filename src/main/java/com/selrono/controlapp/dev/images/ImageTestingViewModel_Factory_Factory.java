/*
 * Builds the view model's Factory from a provider of RoomRepository, handing the provider itself
 * through so the room repository is resolved only when that Factory asks for it.
 */
package com.selrono.controlapp.dev.images;

import com.selrono.data.rooms.RoomRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageTestingViewModel_Factory_Factory implements Factory<ImageTestingViewModel.Factory> {
  private final Provider<RoomRepository> roomRepositoryProvider;

  public ImageTestingViewModel_Factory_Factory(Provider<RoomRepository> roomRepositoryProvider) {
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public ImageTestingViewModel.Factory get() {
    // Each call returns a new Factory object and nothing is cached here.
    return newInstance(roomRepositoryProvider);
  }

  /**
   * Static entry point for wiring code, equivalent to calling the constructor.
   */
  public static ImageTestingViewModel_Factory_Factory create(
      Provider<RoomRepository> roomRepositoryProvider) {
    return new ImageTestingViewModel_Factory_Factory(roomRepositoryProvider);
  }

  public static ImageTestingViewModel.Factory newInstance(
      Provider<RoomRepository> roomRepositoryProvider) {
    return new ImageTestingViewModel.Factory(roomRepositoryProvider);
  }
}
