/*
 * Dagger factory that builds a WebRTCRemoteSdpHelper from the event Bus and the control facade,
 * resolving both providers on each get() call and returning a new helper every time.
 */
package com.selrono.controlapp.dev.cameras.webrtc;

import com.selrono.data.facade.SavantControlFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WebRTCRemoteSdpHelper_Factory implements Factory<WebRTCRemoteSdpHelper> {
  private final Provider<Bus> busProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public WebRTCRemoteSdpHelper_Factory(Provider<Bus> busProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.busProvider = busProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public WebRTCRemoteSdpHelper get() {
    // The Bus is resolved first, matching the constructor's argument order.
    return newInstance(busProvider.get(), controlProvider.get());
  }

  public static WebRTCRemoteSdpHelper_Factory create(Provider<Bus> busProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new WebRTCRemoteSdpHelper_Factory(busProvider, controlProvider);
  }

  // Builds a helper from instances the caller already holds.
  public static WebRTCRemoteSdpHelper newInstance(Bus bus, SavantControlFacade control) {
    return new WebRTCRemoteSdpHelper(bus, control);
  }
}
