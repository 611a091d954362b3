/*
 * Supplies EQApplyPresetToServiceViewModel.Factory instances to Dagger. It holds one
 * EqualizerModel provider and, on each get call, wraps that provider in a new Factory.
 */
package com.selrono.controlapp.settings.equalizer.services;

import com.selrono.controlapp.settings.equalizer.model.EqualizerModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EQApplyPresetToServiceViewModel_Factory_Factory implements Factory<EQApplyPresetToServiceViewModel.Factory> {
  private final Provider<EqualizerModel> eqModelProvider;

  public EQApplyPresetToServiceViewModel_Factory_Factory(
      Provider<EqualizerModel> eqModelProvider) {
    this.eqModelProvider = eqModelProvider;
  }

  @Override
  public EQApplyPresetToServiceViewModel.Factory get() {
    // The provider is passed on without being called, so no EqualizerModel exists until the
    // Factory requests one.
    return newInstance(eqModelProvider);
  }

  public static EQApplyPresetToServiceViewModel_Factory_Factory create(
      Provider<EqualizerModel> eqModelProvider) {
    return new EQApplyPresetToServiceViewModel_Factory_Factory(eqModelProvider);
  }

  public static EQApplyPresetToServiceViewModel.Factory newInstance(Provider<EqualizerModel> eqModelProvider) {
    return new EQApplyPresetToServiceViewModel.Factory(eqModelProvider);
  }
}
