/*
 * Holds the static setter Dagger uses to assign Downloader.connection; injectMembers throws, so
 * the instance is built through the constructor and this setter.
 */
package com.selrono.platform.ota;

import com.selrono.platform.network.SavantConnection;

import dagger.MembersInjector;

public final class Downloader_MembersInjector implements MembersInjector<Downloader> {
  @Override
  public void injectMembers(Downloader instance) {
    throw new UnsupportedOperationException(
        "Must be injected through the Downloader(Bus, State) constructor");
  }

  public static void injectConnection(Downloader instance, SavantConnection connection) {
    instance.connection = connection;
  }
}
