/*
 * Supplies a SpotifyConnectEndpointsViewModel.Factory that is given the
 * SpotifyConnectEndpointsRepository provider rather than a repository. The provider is kept in a
 * final field, and get() forwards it to a new Factory on each call. The static create() and
 * newInstance() methods build this class or the Factory directly from a provider.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpotifyConnectEndpointsViewModel_Factory_Factory implements Factory<SpotifyConnectEndpointsViewModel.Factory> {
  private final Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider;

  public SpotifyConnectEndpointsViewModel_Factory_Factory(
      Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider) {
    this.spotifyConnectEndpointsRepositoryProvider = spotifyConnectEndpointsRepositoryProvider;
  }

  @Override
  public SpotifyConnectEndpointsViewModel.Factory get() {
    // The repository is not obtained here; the provider reaches the Factory unresolved.
    return new SpotifyConnectEndpointsViewModel.Factory(spotifyConnectEndpointsRepositoryProvider);
  }

  public static SpotifyConnectEndpointsViewModel_Factory_Factory create(
      Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider) {
    return new SpotifyConnectEndpointsViewModel_Factory_Factory(spotifyConnectEndpointsRepositoryProvider);
  }

  public static SpotifyConnectEndpointsViewModel.Factory newInstance(
      Provider<SpotifyConnectEndpointsRepository> spotifyConnectEndpointsRepositoryProvider) {
    return new SpotifyConnectEndpointsViewModel.Factory(spotifyConnectEndpointsRepositoryProvider);
  }
}
