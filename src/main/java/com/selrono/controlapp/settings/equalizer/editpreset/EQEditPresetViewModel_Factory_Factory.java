/*
 * Supplies EQEditPresetViewModel.Factory instances to Dagger from a stored provider of
 * EqualizerModel. Both get and the static newInstance build the Factory by calling its
 * constructor.
 */
package com.selrono.controlapp.settings.equalizer.editpreset;

import com.selrono.controlapp.settings.equalizer.model.EqualizerModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EQEditPresetViewModel_Factory_Factory implements Factory<EQEditPresetViewModel.Factory> {
  private final Provider<EqualizerModel> eqRoomServiceModelProvider;

  public EQEditPresetViewModel_Factory_Factory(
      Provider<EqualizerModel> eqRoomServiceModelProvider) {
    this.eqRoomServiceModelProvider = eqRoomServiceModelProvider;
  }

  @Override
  public EQEditPresetViewModel.Factory get() {
    // No EqualizerModel is created here; the Factory receives the provider and decides when to
    // call it.
    return newInstance(eqRoomServiceModelProvider);
  }

  public static EQEditPresetViewModel_Factory_Factory create(
      Provider<EqualizerModel> eqRoomServiceModelProvider) {
    return new EQEditPresetViewModel_Factory_Factory(eqRoomServiceModelProvider);
  }

  public static EQEditPresetViewModel.Factory newInstance(Provider<EqualizerModel> eqRoomServiceModelProvider) {
    return new EQEditPresetViewModel.Factory(eqRoomServiceModelProvider);
  }
}
