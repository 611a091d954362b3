/*
 * Dagger factory that builds OTA from a bus provider; newInstance only runs the constructor, so
 * OTA_MembersInjector assigns the component fields separately.
 */
package com.selrono.platform.ota;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OTA_Factory implements Factory<OTA> {
  @Override
  public OTA get() {
    return newInstance(busProvider.get());
  }

  private final Provider<Bus> busProvider;

  public OTA_Factory(Provider<Bus> busProvider) {
    this.busProvider = busProvider;
  }

  public static OTA_Factory create(Provider<Bus> busProvider) {
    return new OTA_Factory(busProvider);
  }

  public static OTA newInstance(Bus bus) {
    return new OTA(bus);
  }
}
