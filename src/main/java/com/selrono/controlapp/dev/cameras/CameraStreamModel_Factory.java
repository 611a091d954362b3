/*
 * Dagger factory for CameraStreamModel that resolves the control facade, the WebRTC client and the
 * MJPEG client from their providers and passes them to the model's constructor. Each get() call
 * resolves the providers again and builds a new model; whether the clients are shared depends on
 * how their providers are bound.
 */
package com.selrono.controlapp.dev.cameras;

import com.selrono.controlapp.dev.cameras.mjpeg.MJPEGClient;
import com.selrono.controlapp.dev.cameras.webrtc.WebRTCClient;
import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CameraStreamModel_Factory implements Factory<CameraStreamModel> {
  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<WebRTCClient> webRTCProvider;

  private final Provider<MJPEGClient> mjpegProvider;

  public CameraStreamModel_Factory(Provider<SavantControlFacade> controlProvider,
      Provider<WebRTCClient> webRTCProvider, Provider<MJPEGClient> mjpegProvider) {
    this.controlProvider = controlProvider;
    this.webRTCProvider = webRTCProvider;
    this.mjpegProvider = mjpegProvider;
  }

  @Override
  public CameraStreamModel get() {
    // Providers are resolved in constructor-argument order: control, then WebRTC, then MJPEG.
    return newInstance(controlProvider.get(), webRTCProvider.get(), mjpegProvider.get());
  }

  public static CameraStreamModel_Factory create(Provider<SavantControlFacade> controlProvider,
      Provider<WebRTCClient> webRTCProvider, Provider<MJPEGClient> mjpegProvider) {
    return new CameraStreamModel_Factory(controlProvider, webRTCProvider, mjpegProvider);
  }

  // Lets callers build a model from ready instances without providers.
  public static CameraStreamModel newInstance(SavantControlFacade control, WebRTCClient webRTC,
      MJPEGClient mjpeg) {
    return new CameraStreamModel(control, webRTC, mjpeg);
  }
}
