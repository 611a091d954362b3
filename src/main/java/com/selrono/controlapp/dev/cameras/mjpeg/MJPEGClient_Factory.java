/*
 * Dagger factory that builds an MJPEGClient around the event Bus resolved from its provider,
 * creating a new client on each get() call.
 */
package com.selrono.controlapp.dev.cameras.mjpeg;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MJPEGClient_Factory implements Factory<MJPEGClient> {
  private final Provider<Bus> busProvider;

  public MJPEGClient_Factory(Provider<Bus> busProvider) {
    this.busProvider = busProvider;
  }

  @Override
  public MJPEGClient get() {
    return newInstance(busProvider.get());
  }

  public static MJPEGClient_Factory create(Provider<Bus> busProvider) {
    return new MJPEGClient_Factory(busProvider);
  }

  // Builds a client from an existing Bus, bypassing the provider.
  public static MJPEGClient newInstance(Bus bus) {
    return new MJPEGClient(bus);
  }
}
