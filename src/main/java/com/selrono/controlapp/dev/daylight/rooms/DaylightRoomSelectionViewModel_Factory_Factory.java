/*
 * Supplies DaylightRoomSelectionViewModel.Factory objects to Dagger through a DaylightRepository
 * provider captured at construction. Each get call gives the same provider to newInstance, which
 * builds a fresh ViewModel factory. The repository is obtained only when that factory calls the
 * provider, not during get.
 */
package com.selrono.controlapp.dev.daylight.rooms;

import com.selrono.controlapp.dev.daylight.model.DaylightRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DaylightRoomSelectionViewModel_Factory_Factory implements Factory<DaylightRoomSelectionViewModel.Factory> {
  private final Provider<DaylightRepository> daylightRepositoryProvider;

  public DaylightRoomSelectionViewModel_Factory_Factory(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    this.daylightRepositoryProvider = daylightRepositoryProvider;
  }

  @Override
  public DaylightRoomSelectionViewModel.Factory get() {
    // Forwarding the provider keeps get cheap; no DaylightRepository or its dependencies are
    // created here.
    return newInstance(daylightRepositoryProvider);
  }

  public static DaylightRoomSelectionViewModel_Factory_Factory create(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    return new DaylightRoomSelectionViewModel_Factory_Factory(daylightRepositoryProvider);
  }

  public static DaylightRoomSelectionViewModel.Factory newInstance(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    return new DaylightRoomSelectionViewModel.Factory(daylightRepositoryProvider);
  }
}
