/*
 * Supplies DeviceAuthViewModel.Factory objects for Dagger. create or the constructor stores a
 * ThirdPartyDevicesModel provider, and get forwards it unresolved through newInstance, so the
 * nested Factory decides when to obtain the model.
 */
package com.selrono.controlapp.settings.thirdpartydevices.auth;

import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceAuthViewModel_Factory_Factory implements Factory<DeviceAuthViewModel.Factory> {
  private final Provider<ThirdPartyDevicesModel> deviceModelProvider;

  public DeviceAuthViewModel_Factory_Factory(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    this.deviceModelProvider = deviceModelProvider;
  }

  @Override
  public DeviceAuthViewModel.Factory get() {
    // Each call yields a distinct Factory, and all of them share one provider.
    return newInstance(deviceModelProvider);
  }

  public static DeviceAuthViewModel_Factory_Factory create(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    return new DeviceAuthViewModel_Factory_Factory(deviceModelProvider);
  }

  public static DeviceAuthViewModel.Factory newInstance(
      Provider<ThirdPartyDevicesModel> deviceModel) {
    return new DeviceAuthViewModel.Factory(deviceModel);
  }
}
