/*
 * Fills the public async field of an already built PlatformWiFiManager from the provider.
 * updateConnectionState uses that field to start its timer, so injection must happen before the
 * first WiFi broadcast is handled.
 */
package com.selrono.platform.wifi;

import dagger.MembersInjector;

import javax.inject.Provider;

import savant.async.Async;

public final class PlatformWiFiManager_MembersInjector implements MembersInjector<PlatformWiFiManager> {
  private final Provider<Async> asyncProvider;

  public PlatformWiFiManager_MembersInjector(Provider<Async> asyncProvider) {
    this.asyncProvider = asyncProvider;
  }

  public static MembersInjector<PlatformWiFiManager> create(Provider<Async> asyncProvider) {
    return new PlatformWiFiManager_MembersInjector(asyncProvider);
  }

  @Override
  public void injectMembers(PlatformWiFiManager instance) {
    injectAsync(instance, asyncProvider.get());
  }

  /**
   * Static form for assigning async without a provider; it overwrites any earlier value.
   */
  public static void injectAsync(PlatformWiFiManager instance, Async async) {
    instance.async = async;
  }
}
