/*
 * Dagger factory for VersionQuery. get constructs the object with the bus, which registers it
 * there, and then sets its connection. newInstance only runs the constructor, leaving connection
 * unset.
 */
package com.selrono.platform.ota;

import com.selrono.platform.network.SavantConnection;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VersionQuery_Factory implements Factory<VersionQuery> {
  private final Provider<Bus> busProvider;

  private final Provider<SavantConnection> connectionProvider;

  public VersionQuery_Factory(
      Provider<Bus> busProvider, Provider<SavantConnection> connectionProvider) {
    this.busProvider = busProvider;
    this.connectionProvider = connectionProvider;
  }

  @Override
  public VersionQuery get() {
    // Each get creates a new instance and registers it on the bus.
    VersionQuery instance = new VersionQuery(busProvider.get());
    VersionQuery_MembersInjector.injectConnection(instance, connectionProvider.get());
    return instance;
  }

  public static VersionQuery_Factory create(
      Provider<Bus> busProvider, Provider<SavantConnection> connectionProvider) {
    return new VersionQuery_Factory(busProvider, connectionProvider);
  }

  public static VersionQuery newInstance(Bus bus) {
    return new VersionQuery(bus);
  }
}
