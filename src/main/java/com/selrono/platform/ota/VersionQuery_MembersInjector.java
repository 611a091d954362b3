/*
 * Static setter for VersionQuery.connection used by the factory; injectMembers throws, so
 * injection goes through the VersionQuery(Bus) constructor and this setter.
 */
package com.selrono.platform.ota;

import com.selrono.platform.network.SavantConnection;

import dagger.MembersInjector;

public final class VersionQuery_MembersInjector implements MembersInjector<VersionQuery> {
  @Override
  public void injectMembers(VersionQuery instance) {
    throw new UnsupportedOperationException(
        "Must be injected through the VersionQuery(Bus) constructor");
  }

  public static void injectConnection(VersionQuery instance, SavantConnection connection) {
    instance.connection = connection;
  }
}
