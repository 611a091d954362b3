/*
 * Supplies EQRoomPresetViewModel.Factory instances to Dagger. It holds a provider of
 * EqualizerModel, and the static create and newInstance methods build this factory or a Factory
 * directly.
 */
package com.selrono.controlapp.settings.equalizer.rooms;

import com.selrono.controlapp.settings.equalizer.model.EqualizerModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EQRoomPresetViewModel_Factory_Factory implements Factory<EQRoomPresetViewModel.Factory> {
  private final Provider<EqualizerModel> eqRoomPresetModelProvider;

  public EQRoomPresetViewModel_Factory_Factory(
      Provider<EqualizerModel> eqRoomPresetModelProvider) {
    this.eqRoomPresetModelProvider = eqRoomPresetModelProvider;
  }

  @Override
  public EQRoomPresetViewModel.Factory get() {
    // The provider is passed on without being called, so the Factory chooses when to get an
    // EqualizerModel.
    return newInstance(eqRoomPresetModelProvider);
  }

  public static EQRoomPresetViewModel_Factory_Factory create(
      Provider<EqualizerModel> eqRoomPresetModelProvider) {
    return new EQRoomPresetViewModel_Factory_Factory(eqRoomPresetModelProvider);
  }

  public static EQRoomPresetViewModel.Factory newInstance(Provider<EqualizerModel> eqRoomPresetModelProvider) {
    return new EQRoomPresetViewModel.Factory(eqRoomPresetModelProvider);
  }
}
