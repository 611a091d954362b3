/*
 * Supplies DayLightPreviewViewModel.Factory objects to Dagger using a stored DaylightRepository
 * provider. get sends that provider, unresolved, to newInstance, which returns a new ViewModel
 * factory on each call. Any repository lookup happens later, inside the ViewModel factory,
 * whenever it calls the provider.
 */
package com.selrono.controlapp.dev.daylight.preview;

import com.selrono.controlapp.dev.daylight.model.DaylightRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DayLightPreviewViewModel_Factory_Factory implements Factory<DayLightPreviewViewModel.Factory> {
  private final Provider<DaylightRepository> daylightRepositoryProvider;

  public DayLightPreviewViewModel_Factory_Factory(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    this.daylightRepositoryProvider = daylightRepositoryProvider;
  }

  @Override
  public DayLightPreviewViewModel.Factory get() {
    // Only the Provider reference is passed on, so this call never triggers construction of a
    // DaylightRepository.
    return newInstance(daylightRepositoryProvider);
  }

  public static DayLightPreviewViewModel_Factory_Factory create(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    return new DayLightPreviewViewModel_Factory_Factory(daylightRepositoryProvider);
  }

  public static DayLightPreviewViewModel.Factory newInstance(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    return new DayLightPreviewViewModel.Factory(daylightRepositoryProvider);
  }
}
