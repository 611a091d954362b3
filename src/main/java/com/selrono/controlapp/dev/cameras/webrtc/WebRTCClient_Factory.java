/*
 * Dagger factory that builds a WebRTCClient from the control facade and a WebRTCRemoteSdpHelper,
 * both resolved from their providers when get() is called. Each call yields a new client.
 */
package com.selrono.controlapp.dev.cameras.webrtc;

import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WebRTCClient_Factory implements Factory<WebRTCClient> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<WebRTCRemoteSdpHelper> remoteSdpHelperProvider;

  public WebRTCClient_Factory(Provider<SavantControlFacade> controlProvider,
      Provider<WebRTCRemoteSdpHelper> remoteSdpHelperProvider) {
    this.controlProvider = controlProvider;
    this.remoteSdpHelperProvider = remoteSdpHelperProvider;
  }

  @Override
  public WebRTCClient get() {
    // The control facade is resolved before the SDP helper, matching the constructor's argument
    // order.
    return newInstance(controlProvider.get(), remoteSdpHelperProvider.get());
  }

  public static WebRTCClient_Factory create(Provider<SavantControlFacade> controlProvider,
      Provider<WebRTCRemoteSdpHelper> remoteSdpHelperProvider) {
    return new WebRTCClient_Factory(controlProvider, remoteSdpHelperProvider);
  }

  // Builds a client from instances the caller already holds.
  public static WebRTCClient newInstance(SavantControlFacade control,
      WebRTCRemoteSdpHelper remoteSdpHelper) {
    return new WebRTCClient(control, remoteSdpHelper);
  }
}
