/*
 * Gives Dagger EditModeBehaviorViewModel.Factory objects, each wrapping the one EnergyRepository
 * provider kept in the field. Building through the constructor or create is equivalent, and
 * newInstance makes the inner Factory straight from a provider the caller supplies.
 */
package com.selrono.controlapp.dev.energy.mode.behavior;

import com.selrono.controlapp.dev.energy.repository.EnergyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditModeBehaviorViewModel_Factory_Factory implements Factory<EditModeBehaviorViewModel.Factory> {
  private final Provider<EnergyRepository> energyRepositoryProvider;

  public EditModeBehaviorViewModel_Factory_Factory(
      Provider<EnergyRepository> energyRepositoryProvider) {
    this.energyRepositoryProvider = energyRepositoryProvider;
  }

  @Override
  public EditModeBehaviorViewModel.Factory get() {
    // Passing the unresolved Provider means this call never obtains a repository; a fresh Factory
    // is returned every time.
    return new EditModeBehaviorViewModel.Factory(energyRepositoryProvider);
  }

  public static EditModeBehaviorViewModel_Factory_Factory create(
      Provider<EnergyRepository> energyRepositoryProvider) {
    return new EditModeBehaviorViewModel_Factory_Factory(energyRepositoryProvider);
  }

  public static EditModeBehaviorViewModel.Factory newInstance(
      Provider<EnergyRepository> energyRepositoryProvider) {
    return new EditModeBehaviorViewModel.Factory(energyRepositoryProvider);
  }
}
