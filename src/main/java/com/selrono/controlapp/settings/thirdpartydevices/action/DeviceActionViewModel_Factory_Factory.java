/*
 * Supplies DeviceActionViewModel.Factory objects for Dagger from one ThirdPartyDevicesModel
 * provider. It passes the Provider itself, not a model, into the nested Factory, so the model is
 * looked up only if and when that Factory asks for it.
 */
package com.selrono.controlapp.settings.thirdpartydevices.action;

import com.selrono.controlapp.settings.thirdpartydevices.model.ThirdPartyDevicesModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceActionViewModel_Factory_Factory implements Factory<DeviceActionViewModel.Factory> {
  private final Provider<ThirdPartyDevicesModel> deviceModelProvider;

  public DeviceActionViewModel_Factory_Factory(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    this.deviceModelProvider = deviceModelProvider;
  }

  @Override
  public DeviceActionViewModel.Factory get() {
    // Returns a new Factory on each call over the same stored provider.
    return newInstance(deviceModelProvider);
  }

  public static DeviceActionViewModel_Factory_Factory create(
      Provider<ThirdPartyDevicesModel> deviceModelProvider) {
    return new DeviceActionViewModel_Factory_Factory(deviceModelProvider);
  }

  public static DeviceActionViewModel.Factory newInstance(
      Provider<ThirdPartyDevicesModel> deviceModel) {
    return new DeviceActionViewModel.Factory(deviceModel);
  }
}
