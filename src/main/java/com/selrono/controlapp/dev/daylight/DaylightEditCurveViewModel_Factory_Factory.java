/*
 * Supplies DaylightEditCurveViewModel.Factory objects to Dagger, backed by a DaylightRepository
 * provider kept in a field. Each get call forwards that provider, still unresolved, to
 * newInstance, which builds a new ViewModel factory. Any DaylightRepository is created only when
 * the ViewModel factory asks the provider, not when this class runs.
 */
package com.selrono.controlapp.dev.daylight;

import com.selrono.controlapp.dev.daylight.model.DaylightRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DaylightEditCurveViewModel_Factory_Factory implements Factory<DaylightEditCurveViewModel.Factory> {
  private final Provider<DaylightRepository> daylightRepositoryProvider;

  public DaylightEditCurveViewModel_Factory_Factory(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    this.daylightRepositoryProvider = daylightRepositoryProvider;
  }

  @Override
  public DaylightEditCurveViewModel.Factory get() {
    // Passing the Provider rather than its value postpones construction of DaylightRepository and
    // its five dependencies.
    return newInstance(daylightRepositoryProvider);
  }

  public static DaylightEditCurveViewModel_Factory_Factory create(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    return new DaylightEditCurveViewModel_Factory_Factory(daylightRepositoryProvider);
  }

  public static DaylightEditCurveViewModel.Factory newInstance(
      Provider<DaylightRepository> daylightRepositoryProvider) {
    return new DaylightEditCurveViewModel.Factory(daylightRepositoryProvider);
  }
}
