/*
 * Supplies a SavantConnection by calling ConnectionModule.provideConnection on its held module
 * each time get() runs. create() wraps a module. The static provideConnection can be called
 * without an instance, and it throws NullPointerException if the module returns null.
 */
package com.selrono.platform;

import com.selrono.platform.network.SavantConnection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectionModule_ProvideConnectionFactory implements Factory<SavantConnection> {
  private final ConnectionModule module;

  public ConnectionModule_ProvideConnectionFactory(ConnectionModule module) {
    this.module = module;
  }

  @Override
  public SavantConnection get() {
    return provideConnection(module);
  }

  public static ConnectionModule_ProvideConnectionFactory create(ConnectionModule module) {
    return new ConnectionModule_ProvideConnectionFactory(module);
  }

  public static SavantConnection provideConnection(ConnectionModule module) {
    return Preconditions.checkNotNull(
        module.provideConnection(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
