/*
 * Dagger factory that builds a DevFeaturesViewModel.Factory from providers of the control and
 * context facades. get() hands the providers themselves through rather than resolved instances, so
 * the facades are only obtained when the built Factory asks for them, and each get() call returns
 * a new Factory.
 */
package com.selrono.controlapp.dev;

import com.selrono.data.facade.SavantContextFacade;
import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DevFeaturesViewModel_Factory_Factory implements Factory<DevFeaturesViewModel.Factory> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<SavantContextFacade> contextProvider;

  public DevFeaturesViewModel_Factory_Factory(
      Provider<SavantControlFacade> controlProvider,
      Provider<SavantContextFacade> contextProvider) {
    this.controlProvider = controlProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DevFeaturesViewModel.Factory get() {
    return newInstance(controlProvider, contextProvider);
  }

  public static DevFeaturesViewModel_Factory_Factory create(
      Provider<SavantControlFacade> controlProvider,
      Provider<SavantContextFacade> contextProvider) {
    return new DevFeaturesViewModel_Factory_Factory(controlProvider, contextProvider);
  }

  // Usable without Dagger: callers pass their own providers directly.
  public static DevFeaturesViewModel.Factory newInstance(
      Provider<SavantControlFacade> controlProvider,
      Provider<SavantContextFacade> contextProvider) {
    return new DevFeaturesViewModel.Factory(controlProvider, contextProvider);
  }
}
