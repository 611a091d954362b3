/*
 * Supplies a SpotifyEndpointCreationViewModel.Factory from two providers, one for the
 * SpotifyConnectEndpointsRepository and one for the RoomRepository. Both are stored in final
 * fields and passed, unresolved, to a new Factory on each get(), always with the endpoints
 * repository first and the room repository second. create() builds this class from the same pair,
 * and newInstance() builds the Factory directly.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints;

import com.selrono.data.rooms.RoomRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpotifyEndpointCreationViewModel_Factory_Factory implements Factory<SpotifyEndpointCreationViewModel.Factory> {
  private final Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  public SpotifyEndpointCreationViewModel_Factory_Factory(
      Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {
    this.spotifyConnectEndpointsRepositoryProvider = spotifyConnectEndpointsRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public SpotifyEndpointCreationViewModel.Factory get() {
    // Neither provider's get() is called here, so the Factory receives both repositories'
    // providers as they are.
    return new SpotifyEndpointCreationViewModel.Factory(spotifyConnectEndpointsRepositoryProvider, roomRepositoryProvider);
  }

  public static SpotifyEndpointCreationViewModel_Factory_Factory create(
      Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {
    return new SpotifyEndpointCreationViewModel_Factory_Factory(spotifyConnectEndpointsRepositoryProvider, roomRepositoryProvider);
  }

  public static SpotifyEndpointCreationViewModel.Factory newInstance(
      Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {
    return new SpotifyEndpointCreationViewModel.Factory(spotifyConnectEndpointsRepositoryProvider, roomRepositoryProvider);
  }
}
