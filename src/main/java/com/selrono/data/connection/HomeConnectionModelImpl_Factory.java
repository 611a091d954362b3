/*
 * Builds HomeConnectionModelImpl objects, each from a Bus obtained from the stored provider when
 * get() is called rather than when the factory is created.
 */
package com.selrono.data.connection;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeConnectionModelImpl_Factory implements Factory<HomeConnectionModelImpl> {
  private final Provider<Bus> busProvider;

  public HomeConnectionModelImpl_Factory(Provider<Bus> busProvider) {
    this.busProvider = busProvider;
  }

  @Override
  public HomeConnectionModelImpl get() {
    return new HomeConnectionModelImpl(busProvider.get());
  }

  public static HomeConnectionModelImpl_Factory create(Provider<Bus> busProvider) {
    return new HomeConnectionModelImpl_Factory(busProvider);
  }
}
