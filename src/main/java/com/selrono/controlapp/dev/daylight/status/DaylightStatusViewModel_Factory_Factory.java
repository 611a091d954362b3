/*
 * Supplies DaylightStatusViewModel.Factory objects to Dagger from two stored providers, one for
 * DaylightRepository and one for RoomRepository. get passes both, unresolved, to newInstance,
 * which constructs a new ViewModel factory per call. The repositories are obtained only when that
 * factory invokes the providers.
 */
package com.selrono.controlapp.dev.daylight.status;

import com.selrono.controlapp.dev.daylight.model.DaylightRepository;
import com.selrono.data.rooms.RoomRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DaylightStatusViewModel_Factory_Factory implements Factory<DaylightStatusViewModel.Factory> {
  private final Provider<DaylightRepository> daylightRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  public DaylightStatusViewModel_Factory_Factory(
      Provider<DaylightRepository> daylightRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {
    this.daylightRepositoryProvider = daylightRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public DaylightStatusViewModel.Factory get() {
    // Both providers are handed over as references, daylight first then room, matching the
    // ViewModel factory constructor's parameter order. Neither repository is resolved here.
    return newInstance(daylightRepositoryProvider, roomRepositoryProvider);
  }

  public static DaylightStatusViewModel_Factory_Factory create(
      Provider<DaylightRepository> daylightRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {
    return new DaylightStatusViewModel_Factory_Factory(daylightRepositoryProvider, roomRepositoryProvider);
  }

  public static DaylightStatusViewModel.Factory newInstance(
      Provider<DaylightRepository> daylightRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {
    // Returns a new factory on every call. Separate get calls therefore yield distinct factories
    // that share the same two providers.
    return new DaylightStatusViewModel.Factory(daylightRepositoryProvider, roomRepositoryProvider);
  }
}
