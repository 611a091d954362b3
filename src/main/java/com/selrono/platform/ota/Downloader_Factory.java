/*
 * Dagger factory for Downloader. Each get builds a new instance from the bus and State providers,
 * which registers it on the bus, and then sets its connection field.
 */
package com.selrono.platform.ota;

import com.selrono.platform.network.SavantConnection;
import com.selrono.platform.ota.Session.State;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Downloader_Factory implements Factory<Downloader> {
  private final Provider<Bus> busProvider;

  private final Provider<State> stateProvider;

  private final Provider<SavantConnection> connectionProvider;

  public Downloader_Factory(
      Provider<Bus> busProvider,
      Provider<State> stateProvider,
      Provider<SavantConnection> connectionProvider) {
    this.busProvider = busProvider;
    this.stateProvider = stateProvider;
    this.connectionProvider = connectionProvider;
  }

  @Override
  public Downloader get() {
    Downloader instance = new Downloader(busProvider.get(), stateProvider.get());
    // The connection can only be set after construction; the request methods use it, so get hands
    // out the instance only once it is assigned.
    Downloader_MembersInjector.injectConnection(instance, connectionProvider.get());
    return instance;
  }

  public static Downloader_Factory create(
      Provider<Bus> busProvider,
      Provider<State> stateProvider,
      Provider<SavantConnection> connectionProvider) {
    return new Downloader_Factory(busProvider, stateProvider, connectionProvider);
  }
}
