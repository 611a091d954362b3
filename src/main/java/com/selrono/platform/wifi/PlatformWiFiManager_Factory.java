/*
 * Builds a PlatformWiFiManager from a Context taken from the provider. Every get call creates a
 * new manager, and each new manager registers its own WiFi receiver.
 */
package com.selrono.platform.wifi;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlatformWiFiManager_Factory implements Factory<PlatformWiFiManager> {
  private final Provider<Context> contextProvider;

  public PlatformWiFiManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlatformWiFiManager get() {
    return newInstance(contextProvider.get());
  }

  public static PlatformWiFiManager_Factory create(Provider<Context> contextProvider) {
    return new PlatformWiFiManager_Factory(contextProvider);
  }

  /**
   * Leaves async unset; the members injector fills it afterwards.
   */
  public static PlatformWiFiManager newInstance(Context context) {
    return new PlatformWiFiManager(context);
  }
}
