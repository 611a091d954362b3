/*
 * Supplies a SpotifyEndpointStreamersViewModel.Factory holding the
 * SpotifyConnectEndpointsRepository provider. The constructor stores the provider in a final
 * field, and get() hands that same provider to a newly built Factory on every call. The static
 * create() and newInstance() methods build this class or the Factory directly from a provider.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpotifyEndpointStreamersViewModel_Factory_Factory implements Factory<SpotifyEndpointStreamersViewModel.Factory> {
  private final Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider;

  public SpotifyEndpointStreamersViewModel_Factory_Factory(
      Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider) {
    this.spotifyConnectEndpointsRepositoryProvider = spotifyConnectEndpointsRepositoryProvider;
  }

  @Override
  public SpotifyEndpointStreamersViewModel.Factory get() {
    // The provider reaches the Factory unresolved, so this call creates no repository.
    return new SpotifyEndpointStreamersViewModel.Factory(spotifyConnectEndpointsRepositoryProvider);
  }

  public static SpotifyEndpointStreamersViewModel_Factory_Factory create(
      Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider) {
    return new SpotifyEndpointStreamersViewModel_Factory_Factory(spotifyConnectEndpointsRepositoryProvider);
  }

  public static SpotifyEndpointStreamersViewModel.Factory newInstance(
      Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider) {
    return new SpotifyEndpointStreamersViewModel.Factory(spotifyConnectEndpointsRepositoryProvider);
  }
}
