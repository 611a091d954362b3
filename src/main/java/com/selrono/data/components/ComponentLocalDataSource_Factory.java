/*
 * Builds ComponentLocalDataSource objects by asking the stored SavantControlFacade provider for a
 * value on every get() call and passing it to the constructor.
 */
package com.selrono.data.components;

import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ComponentLocalDataSource_Factory implements Factory<ComponentLocalDataSource> {
  private final Provider<SavantControlFacade> savantControlFacadeProvider;

  public ComponentLocalDataSource_Factory(
      Provider<SavantControlFacade> savantControlFacadeProvider) {
    this.savantControlFacadeProvider = savantControlFacadeProvider;
  }

  @Override
  public ComponentLocalDataSource get() {
    // The provider is consulted per call, so two get() calls each build their own data source,
    // sharing a facade only if the provider returns the same one.
    return new ComponentLocalDataSource(savantControlFacadeProvider.get());
  }

  public static ComponentLocalDataSource_Factory create(
      Provider<SavantControlFacade> savantControlFacadeProvider) {
    return new ComponentLocalDataSource_Factory(savantControlFacadeProvider);
  }
}
