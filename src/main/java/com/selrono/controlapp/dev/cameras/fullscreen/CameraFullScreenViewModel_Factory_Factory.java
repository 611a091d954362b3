/*
 * Dagger factory for CameraFullScreenViewModel.Factory, taking providers of the camera stream
 * model, the service repository and the control facade. get() forwards the three providers
 * untouched instead of resolving them, so the built Factory decides when, and how many times, to
 * resolve them; with an unscoped stream model provider, each resolution yields a new stream model.
 */
package com.selrono.controlapp.dev.cameras.fullscreen;

import com.selrono.controlapp.dev.cameras.CameraStreamModel;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CameraFullScreenViewModel_Factory_Factory implements Factory<CameraFullScreenViewModel.Factory> {
  private final Provider<CameraStreamModel> streamModelProvider;

  private final Provider<ServiceRepository> serviceRequestsProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public CameraFullScreenViewModel_Factory_Factory(
      Provider<CameraStreamModel> streamModelProvider,
      Provider<ServiceRepository> serviceRequestsProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.streamModelProvider = streamModelProvider;
    this.serviceRequestsProvider = serviceRequestsProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public CameraFullScreenViewModel.Factory get() {
    // No provider is called here, so building the Factory triggers no stream, repository or facade
    // creation.
    return newInstance(streamModelProvider, serviceRequestsProvider, controlProvider);
  }

  public static CameraFullScreenViewModel_Factory_Factory create(
      Provider<CameraStreamModel> streamModelProvider,
      Provider<ServiceRepository> serviceRequestsProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new CameraFullScreenViewModel_Factory_Factory(streamModelProvider, serviceRequestsProvider, controlProvider);
  }

  // Argument order matches the Factory constructor: stream model, service repository, control.
  public static CameraFullScreenViewModel.Factory newInstance(
      Provider<CameraStreamModel> streamModelProvider,
      Provider<ServiceRepository> serviceRequestsProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new CameraFullScreenViewModel.Factory(streamModelProvider, serviceRequestsProvider, controlProvider);
  }
}
