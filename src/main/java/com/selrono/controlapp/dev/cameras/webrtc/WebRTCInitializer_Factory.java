/*
 * Dagger factory for a WebRTCInitializer that needs no dependencies.
 */
package com.selrono.controlapp.dev.cameras.webrtc;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WebRTCInitializer_Factory implements Factory<WebRTCInitializer> {
  @Override
  public WebRTCInitializer get() {
    return newInstance();
  }

  public static WebRTCInitializer_Factory create() {
    // Only one factory instance exists, created lazily by the holder class on first use, yet each
    // get() still builds a new initializer.
    return InstanceHolder.INSTANCE;
  }

  public static WebRTCInitializer newInstance() {
    return new WebRTCInitializer();
  }

  private static final class InstanceHolder {
    private static final WebRTCInitializer_Factory INSTANCE = new WebRTCInitializer_Factory();
  }
}
