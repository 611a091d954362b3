/*
 * Dagger factory that builds a new Reporter on each get and then sets its connection through
 * Reporter_MembersInjector.
 */
package com.selrono.platform.ota;

import com.selrono.platform.network.SavantConnection;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Reporter_Factory implements Factory<Reporter> {
  private final Provider<SavantConnection> connectionProvider;

  public Reporter_Factory(Provider<SavantConnection> connectionProvider) {
    this.connectionProvider = connectionProvider;
  }

  @Override
  public Reporter get() {
    Reporter instance = new Reporter();
    // The no-argument constructor leaves connection null, and report dereferences it, so it must
    // be set here.
    Reporter_MembersInjector.injectConnection(instance, connectionProvider.get());
    return instance;
  }

  public static Reporter_Factory create(Provider<SavantConnection> connectionProvider) {
    return new Reporter_Factory(connectionProvider);
  }
}
