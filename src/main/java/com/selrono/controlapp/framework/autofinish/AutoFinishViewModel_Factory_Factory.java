/*
 * Builds AutoFinishViewModel.Factory objects, a new one on each get() or newInstance().
 */
package com.selrono.controlapp.framework.autofinish;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutoFinishViewModel_Factory_Factory implements Factory<AutoFinishViewModel.Factory> {
  private final Provider<AutoFinishStream> autoFinishStreamProvider;

  /**
   * Holding only the provider means constructing this class resolves nothing.
   */
  public AutoFinishViewModel_Factory_Factory(
      Provider<AutoFinishStream> autoFinishStreamProvider) {
    this.autoFinishStreamProvider = autoFinishStreamProvider;
  }

  @Override
  public AutoFinishViewModel.Factory get() {
    // The Provider itself is passed, not a resolved stream, so the Factory decides when and how
    // often to obtain an AutoFinishStream.
    return new AutoFinishViewModel.Factory(autoFinishStreamProvider);
  }

  public static AutoFinishViewModel_Factory_Factory create(
      Provider<AutoFinishStream> autoFinishStreamProvider) {
    return new AutoFinishViewModel_Factory_Factory(autoFinishStreamProvider);
  }

  public static AutoFinishViewModel.Factory newInstance(
      Provider<AutoFinishStream> autoFinishStreamProvider) {
    return new AutoFinishViewModel.Factory(autoFinishStreamProvider);
  }
}
