/*
 * Gives Dagger a way to build DefaultRoomsSelectionViewModel.Factory, handing it the
 * RoomRepository provider itself so that the room repository is not resolved here.
 */
package com.selrono.controlapp.settings.defaultrooms.rooms;

import com.selrono.data.rooms.RoomRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultRoomsSelectionViewModel_Factory_Factory implements Factory<DefaultRoomsSelectionViewModel.Factory> {
  private final Provider<RoomRepository> roomRepositoryProvider;

  public DefaultRoomsSelectionViewModel_Factory_Factory(
      Provider<RoomRepository> roomRepositoryProvider) {
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  /**
   * A new Factory is created on every call, with the single provider passed through unresolved.
   */
  @Override
  public DefaultRoomsSelectionViewModel.Factory get() {
    return new DefaultRoomsSelectionViewModel.Factory(roomRepositoryProvider);
  }

  public static DefaultRoomsSelectionViewModel_Factory_Factory create(
      Provider<RoomRepository> roomRepositoryProvider) {
    return new DefaultRoomsSelectionViewModel_Factory_Factory(roomRepositoryProvider);
  }

  /**
   * Static shortcut that builds the same Factory from a provider without going through an instance
   * of this class.
   */
  public static DefaultRoomsSelectionViewModel.Factory newInstance(
      Provider<RoomRepository> roomRepositoryProvider) {
    return new DefaultRoomsSelectionViewModel.Factory(roomRepositoryProvider);
  }
}
