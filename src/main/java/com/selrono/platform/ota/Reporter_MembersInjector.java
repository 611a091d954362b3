/*
 * Provides the static setter for Reporter.connection; injectMembers throws, so Reporter is built
 * through its constructor and this setter.
 */
package com.selrono.platform.ota;

import com.selrono.platform.network.SavantConnection;

import dagger.MembersInjector;

public final class Reporter_MembersInjector implements MembersInjector<Reporter> {
  @Override
  public void injectMembers(Reporter instance) {
    throw new UnsupportedOperationException("Must be injected through the Reporter() constructor");
  }

  public static void injectConnection(Reporter instance, SavantConnection connection) {
    instance.connection = connection;
  }
}
