/*
 * Supplies DoorLockLoadModel instances to Dagger. It pulls a ContentStateModel and a
 * SavantControlFacade from the two stored providers and passes them to the model's constructor.
 * The static create and newInstance methods build either this factory or a model directly from
 * already-resolved values.
 */
package com.selrono.controlapp.dev.doorlock;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.states.ContentStateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DoorLockLoadModel_Factory implements Factory<DoorLockLoadModel> {
  private final Provider<ContentStateModel> contentStateModelProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public DoorLockLoadModel_Factory(Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.contentStateModelProvider = contentStateModelProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public DoorLockLoadModel get() {
    // Both providers are asked on every call, and each call builds a new model. The arguments must
    // stay in the order the constructor declares.
    return new DoorLockLoadModel(contentStateModelProvider.get(), controlProvider.get());
  }

  public static DoorLockLoadModel_Factory create(
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new DoorLockLoadModel_Factory(contentStateModelProvider, controlProvider);
  }

  public static DoorLockLoadModel newInstance(
      ContentStateModel contentStateModel, SavantControlFacade control) {
    return new DoorLockLoadModel(contentStateModel, control);
  }
}
