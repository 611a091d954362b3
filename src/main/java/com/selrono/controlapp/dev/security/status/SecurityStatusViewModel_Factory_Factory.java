/*
 * Builds SecurityStatusViewModel.Factory objects for Dagger, passing along providers for the
 * security repository, the room repository and the content state model. None of the three is
 * resolved here, so each dependency is obtained only when the returned Factory asks its provider.
 * The argument order in get, create and newInstance follows the Factory constructor.
 */
package com.selrono.controlapp.dev.security.status;

import com.selrono.controlapp.dev.security.repository.SecurityRepository;
import com.selrono.data.rooms.RoomRepository;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityStatusViewModel_Factory_Factory implements Factory<SecurityStatusViewModel.Factory> {
  private final Provider<SecurityRepository> securityRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<ContentStateModel> contentStateModelProvider;

  public SecurityStatusViewModel_Factory_Factory(
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    this.securityRepositoryProvider = securityRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.contentStateModelProvider = contentStateModelProvider;
  }

  @Override
  public SecurityStatusViewModel.Factory get() {
    // Forwards the stored providers unchanged. A new Factory is made on each call, but all of them
    // share the same three providers.
    return newInstance(securityRepositoryProvider, roomRepositoryProvider, contentStateModelProvider);
  }

  public static SecurityStatusViewModel_Factory_Factory create(
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    return new SecurityStatusViewModel_Factory_Factory(securityRepositoryProvider, roomRepositoryProvider, contentStateModelProvider);
  }

  public static SecurityStatusViewModel.Factory newInstance(
      Provider<SecurityRepository> securityRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<ContentStateModel> contentStateModelProvider) {
    // Takes providers, not instances, so a caller holding ready objects must wrap them in
    // providers before calling this.
    return new SecurityStatusViewModel.Factory(securityRepositoryProvider, roomRepositoryProvider, contentStateModelProvider);
  }
}
