/*
 * Supplies EQPresetsListViewModel.Factory instances to Dagger. It holds providers for
 * EqualizerModel and Android Resources, and get passes both providers unchanged to the Factory
 * constructor through newInstance.
 */
package com.selrono.controlapp.settings.equalizer.presets;

import android.content.res.Resources;

import com.selrono.controlapp.settings.equalizer.model.EqualizerModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EQPresetsListViewModel_Factory_Factory implements Factory<EQPresetsListViewModel.Factory> {
  private final Provider<EqualizerModel> eqModelProvider;

  private final Provider<Resources> resourcesProvider;

  public EQPresetsListViewModel_Factory_Factory(Provider<EqualizerModel> eqModelProvider,
      Provider<Resources> resourcesProvider) {
    this.eqModelProvider = eqModelProvider;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public EQPresetsListViewModel.Factory get() {
    // Neither provider is called here, so no EqualizerModel or Resources object is obtained until
    // the Factory itself asks for one.
    return newInstance(eqModelProvider, resourcesProvider);
  }

  public static EQPresetsListViewModel_Factory_Factory create(
      Provider<EqualizerModel> eqModelProvider, Provider<Resources> resourcesProvider) {
    return new EQPresetsListViewModel_Factory_Factory(eqModelProvider, resourcesProvider);
  }

  public static EQPresetsListViewModel.Factory newInstance(Provider<EqualizerModel> eqModelProvider,
      Provider<Resources> resourcesProvider) {
    return new EQPresetsListViewModel.Factory(eqModelProvider, resourcesProvider);
  }
}
